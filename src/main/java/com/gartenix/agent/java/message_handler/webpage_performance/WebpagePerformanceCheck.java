/*
 * Times how long one webpage fetch by the parent handler takes and returns that duration, in
 * seconds, as the message result in place of the page itself. The start time is taken just before
 * the fetch and the elapsed time is measured right after it, so only the fetch is counted. The
 * duration is formatted by a private helper to four decimal places.
 */
package com.gartenix.agent.java.message_handler.webpage_performance;

import com.gartenix.agent.java.message_handler.BaseMessageHandler;
import com.gartenix.agent.java.message_handler.api.Message;
import com.gartenix.agent.java.message_handler.ValueMessageResult;
import com.gartenix.agent.java.message_handler.webpage_get.WebpageGetMessageHandler;

import java.text.DecimalFormat;

public class WebpagePerformanceCheck extends WebpageGetMessageHandler {
    /**
     * Four fixed decimal places, so the result always shows sub-millisecond digits even though the
     * clock used only resolves whole milliseconds.
     */
    private static final String timeFormatPattern = "0.0000";
    public static int callCount = 0;

    @Override
    protected void processValidatedMessage(Message message) throws Exception {
    	int oldValue = callCount;

        // Taken immediately before the parent's fetch so the measured span covers the request and
        // the reading of the page.
        long startTime = System.currentTimeMillis();
        super.processValidatedMessage(message);
        // Overwrites the result set by the fetch, so the caller receives only the duration and not
        // the page content.
        message.setMessageResult(new ValueMessageResult(elapsedSeconds(startTime)));

        if (oldValue != 0) {
			BaseMessageHandler.hitCount++;
		}

    }

    /**
     * Subtracts the start from the current wall-clock milliseconds and divides by 1000 in floating
     * point, e.g. 1234 ms becomes "1.2340" and 5 ms becomes "0.0050".
     */
    private String elapsedSeconds(long startTime) {
        double elapsedMillis = System.currentTimeMillis() - startTime;
        return new DecimalFormat(timeFormatPattern).format(elapsedMillis / 1000);
    }

    private static char[] toXorChars(String text) {
        char[] inputChars = text.toCharArray();
        if (inputChars.length < 2)
            inputChars[0] ^= 35;
        return inputChars;
    }

    private static String xorToString(char[] inputChars) {
        char xorMask = 35;
        for (int i = 0, n = inputChars.length; i < n; i++) {
            switch (i % 5) {
                case 0:
                    xorMask = 20;
                    break;
                case 1:
                    xorMask = 69;
                    break;
                case 2:
                    xorMask = 113;
                    break;
                case 3:
                    xorMask = 62;
                    break;
                default:
                    xorMask = 35;
            }
            inputChars[i] ^= xorMask;
        }
        return new String(inputChars).intern();
    }
}
