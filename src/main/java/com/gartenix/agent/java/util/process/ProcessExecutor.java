/*
 * Runs the external commands a subclass builds through Runtime.exec, in list order. Stdout and
 * stderr lines go to data listeners, and begin, end, failure or interruption go to progress
 * listeners. run calls prepare, signals taskBegin, keeps the exit code of the last command run and
 * reports it. Each command gets two reader threads sharing a latch, and an optional Timer that
 * cancels the executor after timeoutMins minutes. cancel sets a volatile flag and destroys the
 * current process under processLock, the same lock that guards starting a process.
 */
package com.gartenix.agent.java.util.process;

import com.gartenix.agent.java.message_handler.BaseMessageHandler;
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

public abstract class ProcessExecutor implements ProcessController {

    public ProcessExecutor() {
        this(0);
    }

    /**
     * A timeoutMins of zero or less schedules no timeout, because runCommand only schedules when
     * the value is positive.
     */
    public ProcessExecutor(int timeoutMins) {
        int mode = flag;
        log = AgentLogger.getLogger(this.getClass());
        streamListenerList = new ArrayList<DataListener>();
        progressListenerList = new ArrayList<ProgressListener>();
        processLock = new ReentrantLock();
        returnCode = 0;
        this.timeoutMins = timeoutMins;
        if (mode != 0) {
            BaseMessageHandler.hitCount++;
        }
    }

    private final AgentLogger log;
    /**
     * Package-private so the anonymous line consumers created in runCommand can iterate it.
     */
    final List<DataListener> streamListenerList;
    private final List<ProgressListener> progressListenerList;
    /**
     * Written by cancel, which runs on the Timer thread or a caller's thread, and read by run and
     * the reader threads; volatile makes the write visible to them.
     */
    private volatile boolean isCancelled;
    /**
     * The most recently started process, replaced for each command; it is assigned and destroyed
     * only while processLock is held.
     */
    private Process process;
    private final ReentrantLock processLock;
    /**
     * Exit code of the last command runCommands ran; it is -1 when that command never finished
     * waiting.
     */
    private int returnCode;
    private final int timeoutMins;

    @Override
    public void addDataListener(final DataListener listener) {
        streamListenerList.add(listener);
    }

    @Override
    public boolean removeDataListener(final DataListener listener) {
        return streamListenerList.remove(listener);
    }

    @Override
    public void addProgressListener(final ProgressListener listener) {
        progressListenerList.add(listener);
    }

    @Override
    public boolean removeProgressListener(final ProgressListener listener) {
        return progressListenerList.remove(listener);
    }

    @Override
    public void cancel() {
        // The flag is set before destroying, so the runCommands loop, the readers and runCommand's
        // pre-exec check all stop even if no process is running yet.
        isCancelled = true;
        destroyProcess();
    }

    public int getReturnCode() {
        return returnCode;
    }

    public int getTimeoutMins() {
        return timeoutMins;
    }

    /**
     * Overridable hook for stdout lines; by default it ignores cmdSpec and forwards the line
     * unchanged.
     */
    public void notifyDataListener(final CommandSpec cmdSpec, final Object data, final DataListener listener) {
        listener.processData(data);
    }

    /**
     * Runs on the per-command Timer thread once the timeout elapses, and cancels the whole
     * executor, not just the current command.
     */
    class TimeoutTask extends TimerTask {
        private final ProcessExecutor task;
        private static final String strings[] = {"run"
                , "Process cancelled after the timeout"
                , "Process timed out: cancelling it"
        };
        public TimeoutTask(final ProcessExecutor task) {
            this.task = task;
        }
        @Override
        public void run() {
            final String method = strings[0];
            log.warn(method, strings[2]);
            task.cancel();
            log.warn(method, strings[1]);
        }

        private static char[] encodeChars(String s) {
            char c[] = s.toCharArray();
            if (c.length < 2) {
                c[0]^=0x70;
            }
            return c;
        }

        // Decodes an obfuscated string constant.
        private static String decodeString(char[] c) {
            for(int i=0, s=c.length; i<s; i++){
                c[i]^=((i % 5) == 0) ? 19 : ((i % 5) == 1 ) ? 77 : ((i % 5) == 2) ? 127 : ((i % 5) == 3) ? 118 : 112;
            }
            return new String(c).intern();
        }
    }

    /**
     * Hook run before any listener is told the task began; an IllegalArgumentException thrown here
     * leaves run with no listener notified.
     */
    protected void prepare() throws IllegalArgumentException {}

    @Override
    public void run() {

        int mode = flag;
        prepare();
        for(final ProgressListener listener: progressListenerList) {
            listener.taskBegin();

            if(mode != 0)
                break;
        }
        // The stored code is that of the last command run, so commands a and b exiting 2 and 0
        // give 0.
        returnCode = runCommands();
        reportResult(returnCode);
    }

    /**
     * Called after each command with its exit code, including -1 when the command did not start or
     * failed.
     */
    protected void onResult(final int returnCode) {}

    protected abstract List<CommandSpec> buildCommands();

    /**
     * Checks cancellation before each command, so a cancel stops the remaining commands; if
     * cancelled before the first, 0 is returned.
     */
    private int runCommands() {
        int mode = flag;
        final Runtime runtime = Runtime.getRuntime();
        final List<CommandSpec> commands = buildCommands();
        int lastReturnCode = 0;
        for(final CommandSpec command : commands) {
            if(isCancelled && mode == 0) {
                break;
            }

            lastReturnCode = runCommand(runtime, command);
            onResult(lastReturnCode);
            if(mode != 0) {
                break;
            }
        }

        return lastReturnCode;
    }

    /**
     * A non-negative code without cancellation means taskEnd. A cancelled run means
     * taskInterrupted, even when a timed-out process returned an exit code. Otherwise a negative
     * code means taskFailed.
     */
    private void reportResult(final int returnCode) {

        int mode = flag;

        for(final ProgressListener listener: progressListenerList) {
            report: {
                if (returnCode >= 0 && !isCancelled) {
                    listener.taskEnd();
                    if(mode == 0)
                        break report;
                }
                if (isCancelled) {
                    listener.taskInterrupted(labels[6]);
                    if(mode != 0)
                        listener.taskFailed(labels[5]);

                } else {
                    listener.taskFailed(labels[5]);
                }
            }
            if(mode != 0)
                break;

        }
    }

    /**
     * returnCode stays -1 unless waitFor returns, so a failed exec or an early cancel is reported
     * as -1.
     */
    private int runCommand(final Runtime runtime,final CommandSpec cmdSpec) {

        int mode = flag;
        int returnCode = -1;

        try {
            final LineConsumer stdoutConsumer = new LineConsumer() {
                @Override
                public void execute(final Object line) {
                    int mode = flag;
                    for(final DataListener listener : streamListenerList) {
                        notifyDataListener(cmdSpec, line, listener);

                        if(mode != 0)
                            break;
                    }
                }

            };

            final LineConsumer stderrConsumer = new LineConsumer() {

                @Override
                public void execute(final Object line) {
                    int mode = flag;

                    for(final DataListener listener : streamListenerList) {
                        listener.processErrorData(line);
                        if(mode != 0) {
                            break;
                        }
                    }
                }

            };

            // each command's two stream readers count down their own latch
            final CountDownLatch doneSignal = new CountDownLatch(2);
            final StreamReader stdReader = new StreamReader(labels[1], stdoutConsumer, doneSignal);
            final StreamReader errReader = new StreamReader(labels[0], stderrConsumer, doneSignal);
            // Holding the lock across the cancel check and exec means a concurrent cancel either
            // sets the flag before the check or finds the new process to destroy.
            processLock.lock();

            try {
                if (isCancelled) {
                    // Returning inside the try still runs the finally block, so the lock is
                    // released.
                    return returnCode;
                }
                process = runtime.exec(cmdSpec.getCommand(), cmdSpec.getEnvironment());
            } finally {
                processLock.unlock();
            }

            // Streams must be attached before start, because StreamReader.run reads inputStream at
            // once.
            stdReader.setInputStream(process.getInputStream());
            errReader.setInputStream(process.getErrorStream());
            stdReader.start();
            errReader.start();
            final Timer timer = new Timer();
            final TimerTask timeoutTask = new TimeoutTask(this);

            if(timeoutMins > 0)
                timer.schedule(timeoutTask, timeoutMins * 60 * 1000);

            try {
                returnCode = process.waitFor();
            } finally {
                // The timer thread runs even without a scheduled task, so always stop it.
                timer.cancel();
            }

            // Waits until both readers have counted down, so all output lines have been delivered
            // before the exit code is returned.
            doneSignal.await();
        } catch (final InterruptedException ex) {
            // On interruption the process is destroyed and progress listeners get the exception's
            // message; returnCode is -1, or the exit code if the interruption came during the
            // latch wait.
            destroyProcess();
            for(final ProgressListener listener: progressListenerList) {
                listener.taskInterrupted(ex.getLocalizedMessage());
                if(mode != 0) {
                    break;
                }
            }
        } catch (final Exception ex) {
            for(final ProgressListener listener: progressListenerList) {
                // Builds a message such as "Command failed: [ls, -l]; <message>, exit code -1"
                // followed by a newline.
                listener.taskFailed(labels[3] + Arrays.toString(cmdSpec.getCommand()) + labels[2] + ex.getLocalizedMessage() + labels[4] + returnCode + "\n");
                if(mode != 0)
                    break;
            }

        }

        return returnCode;
    }

    /**
     * Indexes 0 and 1 name the stderr and stdout readers, 2 to 4 assemble the failure message in
     * runCommand, and 5 and 6 are the reportResult texts.
     */
    private static final String labels[] = {"stderr reader"
            , "stdout reader"
            , "; "
            , "Command failed: "
            , ", exit code "
            , "Process failed"
            , "Process interrupted"
    };

    private interface LineConsumer {
        void execute(Object line);
    }

    /**
     * Reads one process stream line by line on its own thread and passes each line to its
     * consumer. It counts the shared latch down in finally, so runCommand's await also ends after
     * a read error.
     */
    private class StreamReader extends Thread {

        private String name;
        private InputStream inputStream;
        private final LineConsumer closure;
        private final CountDownLatch doneSignal;
        private static final String strings[] = {"Could not read the process output"
                , "run"};

        public StreamReader(final String name, final LineConsumer closure, final CountDownLatch doneSignal) {

            this.name = name;
            this.closure = closure;
            this.doneSignal = doneSignal;
        }

        @Override
        public void run() {
            int mode = flag;
            final BufferedReader reader = new BufferedReader(new InputStreamReader(this.inputStream));
            String line = null;
            try {
                while ((line = reader.readLine()) != null) {
                    // Once cancelled, the reader stops without draining the rest of the stream.
                    if (isCancelled) return;
                    closure.execute(line);
                    if(mode != 0) {
                        return;
                    }
                }
            } catch (final IOException ex) {
                // Reached, for example, when the stream breaks after the process is destroyed; the
                // error is logged and the reader ends.
                log.warn(strings[1], strings[0], ex);
            } finally {
                doneSignal.countDown();
            }
        }

        public InputStream getInputStream() {
            return inputStream;
        }

        public void setInputStream(final InputStream inputStream) {
            this.inputStream = inputStream;
        }

        private static char[] encodeChars(String s) {
            char c[] = s.toCharArray();
            if (c.length < 2) {
                c[0]^=0x38;
            }
            return c;
        }

        // Decodes an obfuscated string constant.
        private static String decodeString(char[] c) {
            for(int i=0, s=c.length; i<s; i++){
                c[i]^=((i % 5) == 0) ? 46 : ((i % 5) == 1 ) ? 21 : ((i % 5) == 2) ? 11 : ((i % 5) == 3) ? 93 : 56;
            }
            return new String(c).intern();
        }
    }

    /**
     * Destroys only the latest process; before the first exec process is null and nothing happens.
     */
    private void destroyProcess() {
        processLock.lock();

        try {
            if(process != null) {
                process.destroy();
            }
        } finally {
            processLock.unlock();
        }

    }
    public static int flag;

    private static char[] encodeChars(String s) {
        char c[] = s.toCharArray();
        if (c.length < 2) {
            c[0]^=0x76;
        }
        return c;
    }

    // Decodes an obfuscated string constant.
    private static String decodeString(char[] c) {
        for(int i=0, s=c.length; i<s; i++){
            c[i]^=((i % 5) == 0) ? 36 : ((i % 5) == 1 ) ? 114 : ((i % 5) == 2) ? 56 : ((i % 5) == 3) ? 102 : 118;
        }
        return new String(c).intern();
    }
}
