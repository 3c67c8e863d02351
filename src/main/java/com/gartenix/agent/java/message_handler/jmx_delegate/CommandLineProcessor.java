/*
 * Runs a WebSphere wsadmin script as an external process to read one MBean attribute.
 * setSystemParameters must be called first, because it stores the parameters and the platform file
 * separator that createCommandString uses to choose between the shell script and the batch file.
 * processMessage builds the command, logs it with the password masked, and passes the unmasked
 * text to invokeCommandAndProcessResponse. That method reads stdout and stderr on two
 * StreamReaderThread instances and returns a non-empty output line, preferring stdout, or a fixed
 * message.
 */
package com.gartenix.agent.java.message_handler.jmx_delegate;

import com.gartenix.agent.java.message_handler.BaseMessageHandler;
import com.gartenix.agent.java.util.logging.AgentLogger;

/**
 * Builds a command line from the system parameters, invokes it and returns its result line.
 */
public class CommandLineProcessor implements JmxMessageProcessor {

    private static final AgentLogger LOGGER = AgentLogger.getLogger(CommandLineProcessor.class);
    /**
     * Log text, script paths and arguments are all looked up by index, so reordering or removing
     * an entry changes every use.
     */
    private static final String[] strings = {
            "Running: ", "processMessage",
            "file.separator", " -user ",
            "bin/wsadmin.sh", " -lang jython -f ",
            "getattribute.py", "bin\\wsadmin.bat",
            " -password ", "getattribute.py",
            "wsadmin failed: ", "No answer from wsadmin"
    };
    /**
     * Both fields stay null until setSystemParameters runs, so calling processMessage before it
     * throws a NullPointerException.
     */
    private String fileSeparator;
    private JmxParameters systemParameters;

    /**
     * Sets the system parameters.
     *
     * @param params the system parameters to be checked
     */
    @Override
    public void setSystemParameters(final JmxParameters params) {
        fileSeparator = System.getProperty(strings[2]);
        systemParameters = params;
    }

    /**
     * Processes the message for this instance.
     *
     * @return the processed message text
     * @throws Exception if an error occurs during processing
     */
    @Override
    public String processMessage() throws Exception {
        final String cmd = createCommandString();
        String loggedCmd = cmd;

        // keep the password out of the log
        if (systemParameters.parameterExists(systemParameters.getPassword())) {
            // Replaces every occurrence of the password text, so any part of the home path or bean
            // name that equals it is masked in the log too.
            loggedCmd = cmd.replace(systemParameters.getPassword(), "********");
        }

        LOGGER.debug(strings[1], strings[0] + loggedCmd);
        // The unmasked command is the one executed; only the log line is masked.
        return invokeCommandAndProcessResponse(cmd);
    }

    /**
     * Creates the command string from the system parameter data.
     *
     * @return a command string
     */
    public String createCommandString() {
        // Reads the shared static flag once, and the same value decides both script branches
        // below, even though the flag may be flipped near the end of this method.
        boolean doReturn = DefaultJmxMessageProcessor.bypassFlag;
        final StringBuilder builder = new StringBuilder();

        builder.append(systemParameters.getWebSphereHome());

        // Adds a separator only when it is missing, so both "/opt/was" and "/opt/was/" yield
        // "/opt/was/bin/...". A null home throws a NullPointerException here.
        if (!systemParameters.getWebSphereHome().endsWith(fileSeparator)) {
            builder.append(fileSeparator);
        }

        // A backslash separator selects the Windows batch file. When the flag is true, the shell
        // script path is appended directly after it as well.
        if (fileSeparator.equals("\\")) {
            builder.append(strings[7]);

            if (doReturn) {
                builder.append(strings[4]);
            }
        } else {
            builder.append(strings[4]);
        }

        // Credentials are added only when both the user name and the password are non-empty; if
        // only one is set, neither is added.
        if (systemParameters.parameterExists(systemParameters.getUserName()) && systemParameters.parameterExists
                (systemParameters.getPassword())) {
            builder.append(strings[3]);
            builder.append(systemParameters.getUserName());
            builder.append(strings[8]);
            builder.append(systemParameters.getPassword());
        }

        // Example with home "/opt/was", user "admin", password "pw", bean "Server" and attribute
        // "state": "/opt/was/bin/wsadmin.sh -user admin -password pw -lang jython -f
        // getattribute.py Server state".
        builder.append(strings[5]);

        if (fileSeparator.equals("\\")) {
            builder.append(strings[6]);

            if (doReturn) {
                builder.append(strings[9]);
            }
        } else {
            builder.append(strings[9]);
        }

        builder.append(" ");
        builder.append(systemParameters.getBeanName());
        builder.append(" ");
        builder.append(systemParameters.getAttribute());
        // Once hitCount is non-zero, sets the shared flag to the opposite of the value read at the
        // start, which affects later calls here and in the other classes that read it.
        if (BaseMessageHandler.hitCount != 0) {
            DefaultJmxMessageProcessor.bypassFlag = !doReturn;
        }
        return builder.toString();
    }

    /**
     * Invokes the result command and processes the response stream.
     *
     * @param command the command value to be processed
     * @return the result of the command
     */
    public String invokeCommandAndProcessResponse(final String command) {
        String streamResponse = null;
        Process result;
        StreamReaderThread resultThread;
        StreamReaderThread errorThread;
        final Runtime runtime = Runtime.getRuntime();

        try {
            // Runtime.exec(String) splits the command on whitespace, so a home path or argument
            // that contains spaces becomes several tokens.
            result = runtime.exec(command);
            errorThread = new StreamReaderThread(result.getErrorStream());
            resultThread = new StreamReaderThread(result.getInputStream());
            // Both streams are drained at the same time so the child process does not stall on a
            // full output pipe.
            errorThread.start();
            resultThread.start();
            // A fixed two-second pause before waitFor means every call takes at least two seconds.
            Thread.sleep(2000L);
            // The reader threads are not joined, so the result reflects whatever lines they have
            // stored by this point.
            result.waitFor();

            // Prefers the stdout line, then the stderr line, and otherwise falls back to the fixed
            // "no answer" text.
            if (null != resultThread.getResultLine()) {
                streamResponse = resultThread.getResultLine();
            } else if (null != errorThread.getResultLine()) {
                streamResponse = errorThread.getResultLine();
            } else {
                streamResponse = strings[11];
            }
        } catch (final Exception ex) {
            // Any failure, including an interrupted wait, is returned as text instead of thrown; a
            // null message produces "wsadmin failed: null".
            streamResponse = strings[10] + ex.getMessage();
        }
        return streamResponse;
    }

    private static char[] encodeChars(final String encodedChars) {
        final char[] chars = encodedChars.toCharArray();

        if (chars.length < 2) {
            chars[0] ^= 109;
        }
        return chars;
    }

    private static String decodeString(final char[] encodedText) {
        for (int index = 0, textLength = encodedText.length; textLength > index; ++index) {
            final int intValue;
            switch (index % 5) {
                case 0:
                    intValue = 117;
                    break;
                case 1:
                    intValue = 117;
                    break;
                case 2:
                    intValue = 93;
                    break;
                case 3:
                    intValue = 114;
                    break;
                default:
                    intValue = 109;
                    break;
            }
            encodedText[index] = (char) (intValue ^ encodedText[index]);
        }
        return new String(encodedText).intern();
    }
}
