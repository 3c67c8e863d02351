/*
 * Runs a subclass-built list of operating-system commands one after another through Runtime.exec,
 * feeding each stdout line to the data listeners' processData (via notifyDataListener) and each
 * stderr line to their processErrorData, on two reader threads per command. run() calls beforeRun,
 * fires taskBegin, lets runCommands execute every command with afterCommand after each one, and
 * then reports taskEnd, taskInterrupted or taskFailed based on the last exit code and the cancel
 * flag. cancel() can come from another thread or from the per-command timeout timer: it sets a
 * volatile flag and destroys the current process under processLock. runCommand checks that flag
 * under the same lock before exec, so a cancelled task never starts a new process.
 */
package com.gartenix.agent.java.util.process;

import com.gartenix.agent.java.util.logging.AgentLogger;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.locks.ReentrantLock;

/**
 * An abstract implementation of ProcessTask that contains the logic of executing a process. 
 */
public abstract class AbstractProcessRunner implements ProcessTask {

    private final AgentLogger log = AgentLogger.getLogger(getClass());
    /**
     * Package-private because the anonymous stdout and stderr closures in runCommand walk this
     * list on the reader threads, not on the thread that calls run().
     */
    final List < DataListener > streamListenerList = new ArrayList < DataListener > ();
    private final List < ProgressListener > progressListenerList = new ArrayList < ProgressListener > ();

    /**
     * Volatile because cancel() is called from the caller's thread or the timer thread, while the
     * run thread and both reader threads poll it.
     */
    private volatile boolean isCancelled;
    /**
     * The process of the command currently running, replaced for each command; runCommand writes
     * it and destroyProcess reads it, both under processLock.
     */
    private Process process;
    private final ReentrantLock processLock = new ReentrantLock();
    /**
     * After run() this holds the last command's exit code: 0 when the command list is empty, and
     * -1 when that command threw before waitFor returned or was skipped because of cancellation.
     */
    private int returnCode = 0;
    /**
     * Per-command limit in minutes; 0 or a negative value schedules no timeout.
     */
    private final int timeoutMins;

    public AbstractProcessRunner() {
        // No timeout: commands may run for as long as they need.
        this(0);
    }
    public AbstractProcessRunner(int timeoutMins) {
        final boolean guard = guardFlag;
        this.timeoutMins = timeoutMins;
        if (guard) {
            AgentLogger.toggleFlag = !AgentLogger.toggleFlag;
        }
    }

    @Override
    public void addDataListener(DataListener listener) {
        streamListenerList.add(listener);
    }

    @Override
    public boolean removeDataListener(DataListener listener) {
        return streamListenerList.remove(listener);
    }

    @Override
    public void addProgressListener(ProgressListener listener) {
        progressListenerList.add(listener);
    }

    @Override
    public boolean removeProgressListener(ProgressListener listener) {
        return progressListenerList.remove(listener);
    }

    @Override
    public void cancel() {
        // The flag is set before the process is destroyed, so the reader threads and the command
        // loop, which wake up because the process died, already see the cancellation.
        isCancelled = true;
        // destroying the process will interrupt reading of streams and waitFor
        destroyProcess();
    }

    /**
     * Only meaningful once run() has returned, because runCommands assigns it at the end.
     */
    public int getReturnCode() {
        return returnCode;
    }
    public int getTimeoutMins() {
        return timeoutMins;
    }

    /**
     * Called on the stdout reader thread once per line for each data listener; the default passes
     * only the line on and ignores commandSpec, which lets an override tell commands apart.
     */
    public void notifyDataListener(CommandSpec commandSpec, Object notifyObj, DataListener streamListener) {
        streamListener.processData(notifyObj);
    }

    /**
     * Implementing the Runnable interface.
     */
    @Override
    public void run() {
        // guardFlag is static and shared, so each method copies it once into a local, and a change
        // during this call does not alter its loops.
        final boolean guard = guardFlag;

        // delegate the notification to the subclass
        beforeRun();

        for (ProgressListener progressListener: progressListenerList) {
            progressListener.taskBegin();
            if (guard) {
                break;
            }
        }

        // defaults to 0, if an exception was thrown, the process return code is -1
        returnCode = runCommands();

        // send events
        notifyTaskEnd(returnCode);

    }

    /**
     * Subclasses can override this to run actions before the beginTask event is fired. An IllegalArgumentException
     * thrown here ends run() before any event is fired.
     *
     * @throws IllegalArgumentException
     */
    protected void beforeRun() throws IllegalArgumentException {}
    /**
     * Called after each command has run.
     *
     * @param previousCommandsResponseCode The exit code of the command that has just run.
     */
    protected void afterCommand(int previousCommandsResponseCode) {}

    /**
     * Builds the commands to run, in the order they are run.
     *
     * @return the list of commands
     */
    protected abstract List<CommandSpec> buildCommands();

    /**
     * Returns the exit code of the last command run, not the worst one: codes 0, 3, 0 give 0,
     * because a non-zero code does not stop the loop. An empty list or a cancellation before the
     * first command gives 0.
     */
    private int runCommands() {
        final boolean guard = guardFlag;

        int exitCode = 0;
        Runtime rt = Runtime.getRuntime();

        // Run the system command

        List<CommandSpec> commandList = buildCommands();
        // Cancellation is checked only between commands; a command already running is stopped by
        // cancel() destroying its process.
        for (CommandSpec command: commandList) {
            // break the loop if the task was cancelled by the user
            if (isCancelled && !guard)
                break;

            // A failed or interrupted command returns -1, and the loop still goes on to the next
            // command unless the task was cancelled.
            exitCode = runCommand(rt, command);
            afterCommand(exitCode);
            if (guard) {
                break;
            }
        }

        return (exitCode);
    }

    /**
     * With guard false, each listener gets exactly one event: taskEnd for a non-negative code
     * without cancellation, taskInterrupted with "Process interrupted" when cancelled (even if the
     * destroyed process reported a non-negative code), and otherwise taskFailed with "Process
     * failed", for example for -1.
     */
    private void notifyTaskEnd(int exitCode) {
        final boolean guard = guardFlag;
        // send events
        for (ProgressListener progressListener: progressListenerList) {
            notify: {
                if (exitCode >= 0 && !isCancelled) {
                    progressListener.taskEnd();
                    if (!guard) {
                        break notify;
                    }
                }
                if (isCancelled) {
                    progressListener.taskInterrupted(messages[6]);
                    if (guard) {
                        progressListener.taskFailed(messages[5]);
                    }
                } else {
                    progressListener.taskFailed(messages[5]);
                }
            }
            if (guard) {
                break;
            }
        }
    }

    /**
     * Runs a command and does the business of reading the output and error stream.
     *
     * @param rt The Runtime instance
     *
     */
    private int runCommand(final Runtime rt, final CommandSpec commandSpec) {
        final boolean guard = guardFlag;
        // Stays -1 when the task was cancelled before exec, or when exec or waitFor throws.
        int exitCode = -1;
        try {
            // each command's two stream readers count down their own latch
            final CountDownLatch doneSignal = new CountDownLatch(2);

            // Each stdout line goes to every data listener through notifyDataListener, so a
            // subclass override sees which command produced it.
            StreamReaderThread inputReaderThread = new StreamReaderThread(messages[1], new StreamClosure() {
                @Override
                public void execute(Object streamData) {
                    final boolean closureGuard = guardFlag;
                    for (DataListener streamListener: streamListenerList) {
                        notifyDataListener(commandSpec, streamData, streamListener);
                        if (closureGuard) {
                            break;
                        }
                    }
                }
            }, doneSignal);

            // Stderr lines skip notifyDataListener and go straight to processErrorData.
            StreamReaderThread errorReaderThread = new StreamReaderThread(messages[4], new StreamClosure() {
                @Override
                public void execute(Object streamData) {
                    final boolean closureGuard = guardFlag;
                    for (DataListener streamListener: streamListenerList) {
                        streamListener.processErrorData(streamData);
                        if (closureGuard) {
                            break;
                        }
                    }
                }
            }, doneSignal);

            // use a guard for synchronizing the execution of command and assigning it to the process
            // this will stop a race condition that executes, the user cancels and then exec is called and assigned.
            processLock.lock();
            try {
                // Checked while holding the lock: a cancel that came first makes this return -1
                // without starting a process, and a later cancel waits for the lock and then finds
                // the new process to destroy.
                if (isCancelled) {
                    return exitCode;
                }
                process = rt.exec(commandSpec.getCommand(), commandSpec.getEnvironment());
            } finally {
                processLock.unlock();
            }

            // The streams must be attached before start(), because the reader's run() wraps
            // inputStream at once.
            inputReaderThread.setInputStream(process.getInputStream());
            errorReaderThread.setInputStream(process.getErrorStream());

            inputReaderThread.start();
            errorReaderThread.start();


            // setup timer
            Timer timer = new Timer();
            // A new Timer is made for each command. TimeoutTask calls cancel() on the whole
            // runner, so a timeout also skips the remaining commands, and the task ends with
            // taskInterrupted.
            TimeoutTask timerTask = new TimeoutTask(this);
            if (timeoutMins > 0) {
                // The delay is in milliseconds: a timeoutMins of 5 gives 5 * 60 * 1000 = 300000.
                timer.schedule(timerTask, timeoutMins * 60 * 1000);
            }
            try {
                // Blocks until the process exits or cancel() destroys it.
                exitCode = process.waitFor();
            } finally {
                // the timer thread runs even without a scheduled task, so always stop it
                timer.cancel();
            }
            // wait for both streams to finish, then continue with the next command
            doneSignal.await();

        } catch (InterruptedException ie) {
            // If the interrupt came during waitFor, -1 is returned; if it came during
            // doneSignal.await, exitCode already holds the process's own code and that is
            // returned.
            destroyProcess();
            for (ProgressListener progressListener: progressListenerList) {
                progressListener.taskInterrupted(ie.getLocalizedMessage());
                if (guard) {
                    break;
                }
            }
        } catch (Exception e) {
            // Any other exception, such as exec failing for a missing program, is reported as a
            // failure: for the command {"ls", "-l"} the cause reads "Command failed: [ls, -l];
            // <message>, exit code -1" followed by a newline.
            for (ProgressListener progressListener: progressListenerList) {
                progressListener.taskFailed(messages[0]
                        + Arrays.toString(commandSpec.getCommand()) + messages[3] + e.getLocalizedMessage() + messages[2] + exitCode
                        + "\n");
                if (guard) {
                    break;
                }
            }
        }

        return exitCode;
    }
    /**
     * Inner class so it can log through the runner's log field; it holds the runner to cancel as
     * its own field.
     */
    class TimeoutTask extends TimerTask {
        private final AbstractProcessRunner task;
        private static final String[] logMessages = {
        "run",
        "Process cancelled after the timeout",
        "Process timed out: cancelling it"
        };
        public TimeoutTask(AbstractProcessRunner task) {
            this.task = task;
        }
        @Override
        public void run() {
            // Runs on the Timer's thread and brackets the cancel with two warnings, so the log
            // shows both the timeout and the completed cancellation.
            final String method = logMessages[0];
            log.warn(method, logMessages[2]);

            task.cancel();

            log.warn(method, logMessages[1]);
        }

        private static char[] toMaskedChars(String val) {
            char[] charVal = val.toCharArray();
            if (charVal.length < 2) {
                charVal[0] ^= 3;
            }
            return charVal;
        }
        private static String unmaskString(char[] val) {
            char[] charVal = val;
            for (int i = 0, n = charVal.length; i < n; i++) {
                int key;
                switch (i % 5) {
                    case 0:
                        key = 39;
                        break;
                    case 1:
                        key = 26;
                        break;
                    case 2:
                        key = 56;
                        break;
                    case 3:
                        key = 65;
                        break;
                    default:
                        key = 3;
                        break;
                }
                charVal[i] = (char) (charVal[i] ^ key);
            }
            return new String(charVal).intern();
        }
    }

    /**
     * Internal thread used to read the stdout, stderr streams.
     */
    private class StreamReaderThread extends Thread {
        private String name;
        /**
         * Set through setInputStream after construction; it must be set before start(), or run()
         * fails on a null stream.
         */
        private InputStream inputStream;
        private final StreamClosure closure;
        private final CountDownLatch latch;

        public StreamReaderThread(final String name, final StreamClosure closure, final CountDownLatch latch) {
            this.name = name;
            this.closure = closure;
            this.latch = latch;
        }

        /**
         * Reads lines until end of stream, stopping early once the task is cancelled. Each
         * non-null line is passed to the closure as an Object.
         */
        public void run() {
            final boolean guard = guardFlag;
            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
            Object streamData = null;
            try {
                String line = null;
                while ((line = reader.readLine()) != null) {
                    //if reading is cancelled, then the process was destroyed and we will get an IOexception when reading
                    if (isCancelled) {
                        break;
                    }
                    streamData = line;
                    closure.execute(streamData);
                    if (guard) {
                        break;
                    }
                }
            } catch (IOException e) {
                //if cancelled we get an exception if the process is killed while reading the inputstream
                log.warn(logMessages[0], logMessages[1], e);
            } finally {
                // Counted down in finally, so runCommand's await returns even when reading throws;
                // each command's latch starts at 2, one count for each reader.
                latch.countDown();
            }
        }
        public InputStream getInputStream() {
            return inputStream;
        }

        /**
         * runCommand calls this with the process's stdout or stderr before starting the thread.
         */
        public void setInputStream(InputStream inputStream) {
            this.inputStream = inputStream;
        }

        private static final String[] logMessages = {
        "run",
        "Could not read the process output"
        };

        private static char[] toMaskedChars(String val) {
            char[] charVal = val.toCharArray();
            if (charVal.length < 2) {
                charVal[0] ^= 8;
            }
            return charVal;
        }
        private static String unmaskString(char[] val) {
            char[] charVal = val;
            for (int i = 0, n = charVal.length; i < n; i++) {
                int key;
                switch (i % 5) {
                    case 0:
                        key = 77;
                        break;
                    case 1:
                        key = 56;
                        break;
                    case 2:
                        key = 86;
                        break;
                    case 3:
                        key = 64;
                        break;
                    default:
                        key = 8;
                        break;
                }
                charVal[i] = (char) (charVal[i] ^ key);
            }
            return new String(charVal).intern();
        }
    }

    /**
     * Callback invoked once per line read by a StreamReaderThread.
     */
    private interface StreamClosure {
        void execute(Object streamData);
    }
    /**
     * Taking the lock keeps this from running between exec and the assignment to process. Before
     * the first exec, process is null and nothing happens; only the most recent process is
     * destroyed.
     */
    private void destroyProcess() {
        processLock.lock();
        try {
            if (process != null) {
                process.destroy();
            }
        } finally {
            processLock.unlock();
        }
    }

    /**
     * Looked up by position: 0 is the failure prefix, 1 and 4 are the reader names, 2 and 3 are
     * separators, 5 is the failure cause and 6 is the interruption cause. Reordering the entries
     * changes every messages[n] use.
     */
    private static final String[] messages = {
    "Command failed: ",
    "stdout reader",
    ", exit code ",
    "; ",
    "stderr reader",
    "Process failed",
    "Process interrupted"
    };
    private static char[] toMaskedChars(String val) {
        char[] charVal = val.toCharArray();
        if (charVal.length < 2) {
            charVal[0] ^= 'H';
        }
        return charVal;
    }
    private static String unmaskString(char[] val) {
        char[] charVal = val;
        for (int i = 0, n = charVal.length; i < n; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 6;
                    break;
                case 1:
                    key = 84;
                    break;
                case 2:
                    key = 75;
                    break;
                case 3:
                    key = 56;
                    break;
                default:
                    key = 72;
                    break;
            }
            charVal[i] = (char) (charVal[i] ^ key);
        }
        return new String(charVal).intern();
    }
    /**
     * Static, so it is shared by every runner and is also changed by CommandSpec.hashCode. When a
     * method's copy is true, its listener and command loops stop after the first element.
     */
    public static boolean guardFlag;
}
