/*
 * Returns one timestamp of a file as reported by Sigar's FileAttrs: its modification, change or
 * access time. Parameter ZERO holds the path and is required, and validateParameter rejects a path
 * that does not exist. Parameter ONE picks a TimeOption; onMissingParameter supplies MODIFY when
 * it is absent, and handleParameterValue rejects a name that matches no option.
 * processValidatedMessage maps the chosen option to getMtime, getCtime or getAtime and stores that
 * value as the result.
 */
package com.gartenix.agent.java.message_handler.filesystem_time;

import com.gartenix.agent.java.main.exceptions.AgentException;
import com.gartenix.agent.java.message_handler.BaseMessageHandler;
import com.gartenix.agent.java.message_handler.ValueMessageResult;
import com.gartenix.agent.java.message_handler.api.Message;
import com.gartenix.agent.java.message_handler.api.MessageParameter;

import java.io.File;

import org.hyperic.sigar.FileAttrs;
import org.hyperic.sigar.SigarProxy;

public class FileSystemTimeHandler extends BaseMessageHandler {

    /**
     * Option filled in when the request omits parameter ONE.
     */
    private static TimeOption DEFAULT_OPTION = TimeOption.MODIFY;

    @Override
    protected boolean isRequired(MessageParameter messageParameter) {
        return messageParameter.equals(MessageParameter.ZERO);
    }

    @Override
    protected void processValidatedMessage(Message message) throws Exception {
        SigarProxy proxy = message.getSigarProxy();

        String filePath = getPathParameter(message);
        String timeType = message.getMessageParameters().get(
                MessageParameter.ONE);

        // The value is either the default name or one that handleParameterValue accepted; a null
        // option would make the switch below throw.
        TimeOption option = parseOption(timeType);

        // Attributes come from the message's SigarProxy, not from java.io.File.
        FileAttrs fileAttrs = proxy.getFileInfo(filePath);

        ValueMessageResult messageResult = null;

        switch (option) {
        case MODIFY:
            messageResult = new ValueMessageResult(fileAttrs.getMtime());
            break;
        case CHANGE:
            messageResult = new ValueMessageResult(fileAttrs.getCtime());
            break;
        case ACCESS:
            messageResult = new ValueMessageResult(fileAttrs.getAtime());
            break;
        }

        message.setMessageResult(messageResult);

        if (TimeOption.flag) {
            hitCount++;
        }
    }

    @Override
    protected void onMissingParameter(Message message,
            MessageParameter missingMessageParameter) {
        // Only ONE gets a default; the path has none.
        if (missingMessageParameter.equals(MessageParameter.ONE)) {
            message.setMessageParameter(MessageParameter.ONE,
                    DEFAULT_OPTION.getOptionName());
        }
    }

    @Override
    protected void validateParameter(
            MessageParameter parameter, String value)
            throws AgentException {
        // Only the path parameter is checked for existence; other parameters pass through
        // untouched.
        if (MessageParameter.ZERO.equals(parameter)) {
            File file = new File(value);
            if (!file.exists()) {
                // The message is built from errorMessages in the order 1, value, 0, giving "File
                // <path> does not exist".
                throw new AgentException(
                        errorMessages[1] + value
                                + errorMessages[0]);
            }
        }
    }

    @Override
    protected void handleParameterValue(
            MessageParameter parameter, String value)
            throws AgentException {
        // The value is compared with the option names whatever parameter it arrives with.
        if (parseOption(value) == null) {
            throw new AgentException(errorMessages[2] + value);
        }
    }

    /**
     * Returns a TimeOption only when its name equals value exactly; otherwise it returns null,
     * which includes the case where value is null.
     */
    private TimeOption parseOption(String value) {
        boolean flag = TimeOption.flag;
        for (TimeOption candidate : TimeOption.values()) {
            if (candidate.getOptionName().equals(value)) {
                return candidate;
            }
            if (flag) {
                break;
            }
        }

        return null;
    }

    private String getPathParameter(Message message) {
        return message.getMessageParameters().get(MessageParameter.ZERO);
    }
    /**
     * Index 0 is the suffix and index 1 the prefix of the missing-file error; index 2 prefixes the
     * invalid-option error.
     */
    private static final String[] errorMessages = new String[] {
			" does not exist"
			,
			"File "
			,
			"Invalid time option: "
	};
    private static char[] toXorChars(String value) {
		char[] charArray = value.toCharArray();
		if (charArray.length < 2) charArray[0] ^= 0x75;
		return charArray;
	}

	private static String xorToString(char[] chars) {
		char[] xorChars = chars;
		for (int index = 0, length = xorChars.length; index < length; index++) {
			switch (index % 5) {

			case 0:
				xorChars[index] ^= 95;
				break;

			case 1:
				xorChars[index] ^= 81;
				break;

			case 2:
				xorChars[index] ^= 108;
				break;

			case 3:
				xorChars[index] ^= 104;
				break;

			default:
				xorChars[index] ^= 117;
				break;
			}

		}

		return new String(xorChars).intern();
	}
}
