/*
 * Answers whether a file contains a match for a regular expression, returning Boolean.TRUE or
 * Boolean.FALSE rather than the matched text. The path comes from parameter ZERO and the pattern
 * from ONE, and both are required. A nonexistent path raises AgentTaskException with "No such
 * file: " plus the path. The search itself is delegated to PatternSearch.findPatternInFile, the
 * same routine the regex search handler uses.
 */
package com.gartenix.agent.java.message_handler.filesystem_regmatch;

import com.gartenix.agent.java.main.exceptions.AgentTaskException;
import com.gartenix.agent.java.message_handler.BaseMessageHandler;
import com.gartenix.agent.java.message_handler.ValueMessageResult;
import com.gartenix.agent.java.message_handler.api.Message;
import com.gartenix.agent.java.message_handler.api.MessageParameter;
import com.gartenix.agent.java.util.regex.PatternSearch;

import java.io.File;

public class FileRegmatchHandler extends BaseMessageHandler {

    @Override
    protected boolean isRequired(MessageParameter messageParameter) {
		boolean flag = FileRegmatchHandler.flag;
        // Parameters at or below ONE are required, so both the path (ZERO) and the pattern (ONE)
        // must be present.
        boolean required = messageParameter.compareTo(MessageParameter.ONE) <= 0;
        if (hitCount != 0) {
            FileRegmatchHandler.flag = !flag;
        }
        return required;
    }

    @Override
    protected void processValidatedMessage(Message message) throws Exception {
        String filePath = getPathParameter(message);
        String regex = getPatternParameter(message);

        File file = new File(filePath);
        // The file is checked for existence first, so a wrong path is reported as an error rather
        // than as a FALSE result.
        if (!file.exists()) {
            throw new AgentTaskException(
                    errorPrefix + filePath);
        }

        // findPatternInFile needs a buffer for the found line, but only its boolean return is used
        // here; the buffer's contents are dropped.
        StringBuffer foundLine = new StringBuffer();
        ValueMessageResult messageResult = new ValueMessageResult(
                (PatternSearch.findPatternInFile(file,
                        regex, foundLine)) ? Boolean.TRUE : Boolean.FALSE);

        message.setMessageResult(messageResult);

        if (flag) {
            hitCount++;
        }
    }

    private String getPatternParameter(Message message) {
        return message.getMessageParameters().get(MessageParameter.ONE);
    }

    private String getPathParameter(Message message) {
        return message.getMessageParameters().get(MessageParameter.ZERO);
    }
    /**
     * Prefix for the missing-file error; the path is appended to it.
     */
    private static final String errorPrefix = "No such file: ";
    private static char[] toXorChars(String value) {
		char[] charArray = value.toCharArray();
		if (charArray.length < 2) charArray[0] ^= 0x19;
		return charArray;
	}

	private static String xorToString(char[] chars) {
		char[] xorChars = chars;
		for (int index = 0, length = xorChars.length; index < length; index++) {
			switch (index % 5) {

			case 0:
				xorChars[index] ^= 31;
				break;

			case 1:
				xorChars[index] ^= 79;
				break;

			case 2:
				xorChars[index] ^= 88;
				break;

			case 3:
				xorChars[index] ^= 61;
				break;

			default:
				xorChars[index] ^= 25;
				break;
			}

		}

		return new String(xorChars).intern();
	}

	public static boolean flag = false;
}
