/*
 * Reports a size figure for a filesystem read through Sigar. Parameter ZERO names the filesystem
 * and is the only required one, while ONE selects which figure to return. If ONE is absent,
 * onMissingParameter fills in the TOTAL option's name. If ONE is present, handleParameterValue
 * rejects any name that matches no SizeOption. processValidatedMessage then reads FileSystemUsage
 * from the message's SigarProxy and returns either an absolute size passed through convertToBytes
 * or a percentage derived from the usage fraction.
 */
package com.gartenix.agent.java.message_handler.filesystem_size;

import com.gartenix.agent.java.main.exceptions.AgentException;
import com.gartenix.agent.java.message_handler.BaseMessageHandler;
import com.gartenix.agent.java.message_handler.ValueMessageResult;
import com.gartenix.agent.java.message_handler.api.Message;
import com.gartenix.agent.java.message_handler.api.MessageParameter;
import com.gartenix.agent.java.util.OperatingSystem;

import org.hyperic.sigar.FileSystemUsage;
import org.hyperic.sigar.SigarProxy;

public class FileSystemSizeHandler extends BaseMessageHandler {

    /**
     * Scales the fraction from getUsePercent to a percentage.
     */
    private static double ONE_HUNDRED_PERCENT = 100;
    /**
     * Factor applied by convertToBytes on Windows.
     */
    private static long KBYTES_TO_BYTES_MULTIPLIER = 1024L;

    /**
     * Option used when the request does not give parameter ONE.
     */
    private static SizeOption DEFAULT_OPTION = SizeOption.TOTAL;

    @Override
    protected boolean isRequired(MessageParameter messageParameter) {
        return messageParameter.equals(MessageParameter.ZERO);
    }

    @Override
    protected void processValidatedMessage(Message message) throws Exception {
        SigarProxy proxy = message.getSigarProxy();

        // A null option here would make the switch below throw NullPointerException; unknown names
        // are rejected in handleParameterValue.
        SizeOption option = parseOption(message
                .getMessageParameter(MessageParameter.ONE));

        FileSystemUsage fileStat = proxy.getFileSystemUsage(message
                .getMessageParameters().get(MessageParameter.ZERO));

        ValueMessageResult messageResult = null;

        switch (option) {
        case TOTAL:
            messageResult = new ValueMessageResult(
                    convertToBytes(fileStat.getTotal()));
            break;
        case FREE:
            messageResult = new ValueMessageResult(
                    convertToBytes(fileStat.getFree()));
            break;
        case USED:
            messageResult = new ValueMessageResult(
                    convertToBytes(fileStat.getUsed()));
            break;
        // Example: a getUsePercent of 0.37 gives PUSED 37.0 and PFREE 100 - 37 = 63.0.
        case PFREE:
            messageResult = new ValueMessageResult(ONE_HUNDRED_PERCENT
                    - (fileStat.getUsePercent() * ONE_HUNDRED_PERCENT));
            break;
        case PUSED:
            messageResult = new ValueMessageResult(
                    (fileStat.getUsePercent() * ONE_HUNDRED_PERCENT));
            break;
        }

        message.setMessageResult(messageResult);

        if (SizeOption.flag != 0) {
            hitCount++;
        }
    }

    @Override
    protected void onMissingParameter(Message message,
            MessageParameter missingMessageParameter) {
        // Only ONE gets a default; ZERO is required and has none.
        if (missingMessageParameter.equals(MessageParameter.ONE)) {
            message.setMessageParameter(MessageParameter.ONE,
                    DEFAULT_OPTION.getOptionName());
        }
    }

    @Override
    protected void handleParameterValue(
            MessageParameter parameter, String value)
            throws AgentException {
        if (parameter.equals(MessageParameter.ONE)) {
            if (parseOption(value) == null) {
                throw new AgentException(errorPrefix + value);
            }
        }
    }

    /**
     * Linear scan over all SizeOption values with an exact, case-sensitive name comparison. It
     * returns null when no name matches, including when value is null, since equals(null) is
     * false.
     */
    private SizeOption parseOption(String value) {
        SizeOption result = null;

        for (SizeOption candidate : SizeOption.values()) {
            if (candidate.getOptionName().equals(value)) {
                result = candidate;
                break;
            }
        }

        return result;
    }

    /**
     * On Windows the value is multiplied by 1024, so 2048 becomes 2097152; on other systems it is
     * returned unchanged.
     */
    private long convertToBytes(long originalValue) {
        /*
         * assume that value in kbytes when on Windows
         */
        return OperatingSystem.isOsWindows() ? originalValue * KBYTES_TO_BYTES_MULTIPLIER
                : originalValue;
    }
    /**
     * Prefix for the rejected-option error; the bad option name is appended.
     */
    private static final String errorPrefix = "Invalid size option: ";
    private static char[] toXorChars(String value) {
		char[] charArray = value.toCharArray();
		if (charArray.length < 2) charArray[0] ^= 0x79;
		return charArray;
	}

	private static String xorToString(char[] chars) {
		char[] xorChars = chars;
		for (int index = 0, length = xorChars.length; index < length; index++) {
			switch (index % 5) {

			case 0:
				xorChars[index] ^= 101;
				break;

			case 1:
				xorChars[index] ^= 7;
				break;

			case 2:
				xorChars[index] ^= 64;
				break;

			case 3:
				xorChars[index] ^= 96;
				break;

			default:
				xorChars[index] ^= 121;
				break;
			}

		}

		return new String(xorChars).intern();
	}
}
