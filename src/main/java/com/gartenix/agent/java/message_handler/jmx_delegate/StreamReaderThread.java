/*
 * Drains one process output stream on its own thread and keeps a trimmed, non-empty line for the
 * caller. The caller starts the thread and later reads getResultLine. The value stays null until a
 * non-empty line has been read.
 */
package com.gartenix.agent.java.message_handler.jmx_delegate;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

import com.gartenix.agent.java.util.logging.AgentLogger;

/**
 * A StreamReaderThread is instantiated to read the processed command line stream.
 */
public class StreamReaderThread extends Thread {

    private static final AgentLogger LOGGER = AgentLogger.getLogger(StreamReaderThread.class);
    private static final String[] messages = {
            "run", "Could not read the command output"
    };
    private InputStream inputStream;
    /**
     * Written by the reader thread and read by the thread that started it.
     */
    private String resultLine;

    /**
     * Constructs a {@code StreamReaderThread}.
     *
     * @param stream the input stream to be read as a result of the command invocation
     */
    public StreamReaderThread(final InputStream stream) {
        inputStream = stream;
        resultLine = null;
    }

    /**
     * Runs the thread to read the stream for result.
     */
    @Override
    public void run() {
        // The flag is read once at start. When true, reading stops at the first non-empty line;
        // when false, the stream is read to its end and the last non-empty line is kept.
        boolean shouldReturn = DefaultJmxMessageProcessor.bypassFlag;

        try {
            // Decodes the bytes with the platform default charset.
            final BufferedReader bufferedStreamReader = new BufferedReader(new InputStreamReader(inputStream));
            String textLine = null;

            while ((textLine = bufferedStreamReader.readLine()) != null) {
                final String responseLine = textLine.trim();

                // Blank and whitespace-only lines are skipped. For example, with lines
                // "Connected", "" and " running ", the kept value is "running" when the flag is
                // false and "Connected" when it is true.
                if (responseLine.length() > 0) {
                    resultLine = responseLine;

                    if (shouldReturn) {
                        return;
                    }
                }
            }
        } catch (final Exception e) {
            // A read error is logged, and resultLine keeps whatever value it already had.
            LOGGER.warn(messages[0], messages[1], e);
        }
    }

    /**
     * Returns the resultant stream line.
     *
     * @return the resultant stream line
     */
    public String getResultLine() {
        return resultLine;
    }

    private static char[] encodeChars(final String encodedChars) {
        final char[] chars = encodedChars.toCharArray();

        if (chars.length < 2) {
            chars[0] ^= 83;
        }
        return chars;
    }

    private static String decodeString(final char[] encodedText) {
        for (int index = 0, textLength = encodedText.length; textLength > index; ++index) {
            final int intValue;
            switch (index % 5) {
                case 0:
                    intValue = 90;
                    break;
                case 1:
                    intValue = 98;
                    break;
                case 2:
                    intValue = 43;
                    break;
                case 3:
                    intValue = 9;
                    break;
                default:
                    intValue = 83;
                    break;
            }
            encodedText[index] = (char) (intValue ^ encodedText[index]);
        }
        return new String(encodedText).intern();
    }
}
