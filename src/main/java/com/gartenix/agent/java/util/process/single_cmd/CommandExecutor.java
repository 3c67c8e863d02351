/*
 * Runs one command line through a shell and optionally blocks until it finishes, returning the
 * collected output. executeCommand chooses a shell-and-flag pair and wraps the command in a
 * CommandProcess. It attaches an OutputCollector, which appends every output and error item to a
 * shared StringBuffer, and a TaskEndWaiter, which the process's progress callbacks release. It
 * then calls run and, only when asked to wait, polls the waiter before reading the buffer.
 */
package com.gartenix.agent.java.util.process.single_cmd;

import com.gartenix.agent.java.util.logging.AgentLogger;

public class CommandExecutor {

    /**
     * Returned whenever waitForResult is false, without looking at any output collected
     * afterwards.
     */
    public static final String NO_WAIT_RESULT = "";

    /**
     * Index 3 with index 1 forms the Windows shell pair, and index 2 with index 0 forms the POSIX
     * pair.
     */
    private static final String[] shellParts = new String[] { "-c",
            "/c", "/bin/sh", "cmd.exe" };
    public static boolean branchFlag;

    public String executeCommand(final String cmd, final boolean waitForResult, final boolean useWindowsShell) {
        boolean branch = branchFlag;
        CommandProcess process = null;
        // The OutputCollector shares this buffer and appends to it while holding a lock on it.
        StringBuffer output = new StringBuffer();

        if (useWindowsShell) {
            process = new DefaultCommandProcess(shellParts[3], shellParts[1], cmd);
            if (branch) {
                AgentLogger.busy = !AgentLogger.busy;
                process = new CommandProcess(shellParts[2], shellParts[0], cmd);
            }
        } else {
            // The whole command goes as a single argument after -c, so the shell interprets
            // operators in cmd such as pipes.
            process = new CommandProcess(shellParts[2], shellParts[0], cmd);
        }

        final OutputCollector outputCollector = new OutputCollector(output);
        final TaskEndWaiter taskEndWaiter = new TaskEndWaiter();

        // Both listeners are registered before run, so they are in place when the process starts
        // reporting data and progress.
        process.addDataListener(outputCollector);
        process.addProgressListener(taskEndWaiter);

        process.run();
        if (waitForResult) {
            // Polls every 2 ms until an end, failure or interruption is reported; if this thread
            // is interrupted, the output returned may be partial.
            taskEndWaiter.waitUntilProcessHasEnded();
            return output.toString();
        }
        
        return NO_WAIT_RESULT;
    }

    private static char[] xorToChars(final String s) {
        char[] chars = s.toCharArray();
        if (chars.length < 2)
            chars[0] ^= 'E';
        return chars;
    }

    private static String xorToString(final char[] chars) {
        for (int i = 0, n = chars.length; i < n; i++) {
            chars[i] ^= (i % 5 == 0 ? 20 : (i % 5 == 1 ? 'Z' : (i % 5 == 2 ? 'o'
                    : (i % 5 == 3 ? 'L' : 'E'))));
        }
        return new String(chars).intern();
    }

}
