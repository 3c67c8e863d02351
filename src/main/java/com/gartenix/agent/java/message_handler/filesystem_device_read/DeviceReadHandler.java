/*
 * Reports disk read activity for the device named by parameter ZERO, using the FileSystemUsage
 * that the message's Sigar proxy returns. Parameter ONE selects the unit by IoUnit option name:
 * BYTES gives getDiskReadBytes and OPERATIONS gives getDiskReads, both wrapped as a Long result. A
 * missing ONE is filled with the BYTES option name by onMissingParameter. A present ONE is
 * rejected by handleParameterValue when it matches no IoUnit or matches SECTORS.
 * BaseMessageHandler.hitCount is incremented when IoUnit.countInvocations is set.
 */
package com.gartenix.agent.java.message_handler.filesystem_device_read;

import com.gartenix.agent.java.main.exceptions.AgentException;
import com.gartenix.agent.java.message_handler.BaseMessageHandler;
import com.gartenix.agent.java.message_handler.ValueMessageResult;
import com.gartenix.agent.java.message_handler.api.Message;
import com.gartenix.agent.java.message_handler.api.MessageParameter;

import java.util.HashMap;
import java.util.Map;

import org.hyperic.sigar.FileSystemUsage;

public class DeviceReadHandler extends BaseMessageHandler
{
	/**
	 * Serves both as the value inserted for a missing ONE and as the fallback in
	 * getSelectedOption.
	 */
	private static IoUnit DEFAULT_OPTION = IoUnit.BYTES;

	private static final String ERROR_MESSAGE_PREFIX = "Invalid unit: ";

	@Override
	protected void processValidatedMessage(Message message) throws Exception
	{
		// Read once on entry, so a change to the flag during this call does not affect whether
		// this call is counted.
		boolean counting = IoUnit.countInvocations;
		FileSystemUsage usage = message.getSigarProxy().getFileSystemUsage(getDevice(message));

		IoUnit selectedOption = getSelectedOption(message);
		ValueMessageResult result = null;
		// Only BYTES and OPERATIONS have cases; SECTORS is turned away earlier by
		// handleParameterValue.
		switch(selectedOption)
		{
			case BYTES:
				result = new ValueMessageResult(Long.valueOf(usage.getDiskReadBytes()));
				break;
			case OPERATIONS:
				result = new ValueMessageResult(Long.valueOf(usage.getDiskReads()));
				break;
		}

		message.setMessageResult(result);
		if(counting)
		{
			int hits = BaseMessageHandler.hitCount;
			hits += 1;
			BaseMessageHandler.hitCount = hits;
		}
	}

	@Override
	protected void onMissingParameter(Message message, MessageParameter missingParameter)
	{
		// Only ONE receives a default; ZERO is required, so it gets none.
		if(missingParameter.equals(MessageParameter.ONE))
		{
			message.setMessageParameter(MessageParameter.ONE, DEFAULT_OPTION.getOptionName());
		}
	}

	@Override
	protected boolean isRequired(MessageParameter parameter)
	{
		return parameter.equals(MessageParameter.ZERO);
	}

	@Override
	protected void handleParameterValue(MessageParameter parameter, String value) throws AgentException
	{
		// Only ONE is checked; values of other parameters are accepted as given.
		if(parameter.equals(MessageParameter.ONE))
		{
			// Returns on the first unit whose option name equals value and is not SECTORS. A
			// SECTORS name or an unknown name falls out of the loop and throws. A null value never
			// matches equals, giving the message with "null" appended.
			for(IoUnit unit : IoUnit.values())
			{
				if(unit.getOptionName().equals(value))
				{
					// SECTORS is not accepted as an option
					boolean notSupportedSector = unit.equals(IoUnit.SECTORS);
					if(!notSupportedSector)
					{
						return;
					}
				}
			}

			throw new AgentException(ERROR_MESSAGE_PREFIX + value);
		}

	}

	private IoUnit getSelectedOption(Message message)
	{
		String value = message.getMessageParameters().get(MessageParameter.ONE);

		// The name match is repeated here without the SECTORS test; an unmatched value falls back
		// to BYTES.
		IoUnit selectedUnit = DEFAULT_OPTION;
		for(IoUnit unit : IoUnit.values())
		{
			if(unit.getOptionName().equals(value))
			{
				selectedUnit = unit;
				break;
			}
		}
		
		return selectedUnit;
	}

	private String getDevice(Message message)
	{
		Map<MessageParameter, String> parameterMap = message.getMessageParameters();
		String device = parameterMap.get(MessageParameter.ZERO);
		
		return device;
	}


	/*
	 * Decoding of the XOR-masked string constants.
	 */

	private static final char XorMask0 = 0x13, XorMask1 = 0x32, XorMask2 = 0x6f, XorMask3 = 0x37, XorMask4 = 0x11;
	private static final int STRING_CRYPT_MOD = 5;

	private static char[] toXorChars(String plainString)
	{
		char chars[] = plainString.toCharArray();
		if(2 > chars.length)
		{
			chars[0] ^= 0x32;
		}
		return chars;
	}

	/**
	 * XORs each char in place with the mask selected by index modulo five, in the order XorMask4,
	 * XorMask0, XorMask3, XorMask2, XorMask1. Applying it twice restores the input, and the
	 * returned string is interned.
	 */
	private static String xorToString(char[] toConvert)
	{
		final int len = toConvert.length;
		for(int i = 0, iLen = len; i < iLen; ++i)
		{
			char c = toConvert[i];

			switch(i % STRING_CRYPT_MOD)
			{
				case(0):
				{
					c ^= XorMask4;
					break;
				}
				case(1):
				{
					c ^= XorMask0;
					break;
				}
				case(2):
				{
					c ^= XorMask3;
					break;
				}
				case(3):
				{
					c ^= XorMask2;
					break;
				}
				case(4):
				{
					c ^= XorMask1;
					break;
				}
			}

			toConvert[i] = c;
		}

		String out = new String(toConvert);

		return out.intern();
	}
}
