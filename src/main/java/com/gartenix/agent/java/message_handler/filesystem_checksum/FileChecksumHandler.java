/*
 * Streams the file whose path is in parameter ZERO through a ChecksumCalculator and stores the
 * calculator's final value as a Long message result. ZERO is the only required parameter, and
 * getFilePath returns it unchanged. Any failure while opening or reading becomes an
 * AgentTaskException naming the path. The stream is closed in a finally block whether or not the
 * read succeeds. After the result is set, ChecksumCalculator.invocationCount is rewritten whenever
 * BaseMessageHandler.hitCount is nonzero.
 */
package com.gartenix.agent.java.message_handler.filesystem_checksum;

import com.gartenix.agent.java.main.exceptions.AgentTaskException;
import com.gartenix.agent.java.message_handler.BaseMessageHandler;
import com.gartenix.agent.java.message_handler.ValueMessageResult;
import com.gartenix.agent.java.message_handler.api.Message;
import com.gartenix.agent.java.message_handler.api.MessageParameter;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.HashMap;
import java.util.Map;

public class FileChecksumHandler extends BaseMessageHandler
{
	private static final String ERROR_MESSAGE_PREFIX = "Could not read ";

	/**
	 * Reads the file named by parameter ZERO and sets its checksum as the message result.
	 */
	@Override
	protected void processValidatedMessage(Message message) throws Exception
	{
		// Read once before the file is read, so the value written back below is this snapshot plus
		// one, not the field's value at that later moment.
		int invokeCount = ChecksumCalculator.invocationCount;
		String path = getFilePath(message);
		ChecksumCalculator calculator = new ChecksumCalculator();

		File file = new File(path);
		BufferedInputStream input = null;
		try
		{
			input = new BufferedInputStream(new FileInputStream(file));

			byte[] buffer = new byte[1024];
			// read returns -1 at end of stream, and only the i bytes actually filled are passed
			// on; a 2500-byte file feeds chunks of 1024, 1024 and 452. An empty file skips the
			// loop, so the calculator's starting value becomes the result.
			for(int i; ((i = input.read(buffer)) >= 0); )
			{
				calculator.update(buffer, 0, i);
			}
		}
		catch(Exception e)
		{
			// Only the path goes into the message; the underlying exception is not attached.
			throw new AgentTaskException(ERROR_MESSAGE_PREFIX + path);
		}
		finally
		{
			// input is still null when the FileInputStream constructor threw, so there is nothing
			// to close.
			if(null != input)
			{
				input.close();
			}
		}

		message.setMessageResult(new ValueMessageResult(Long.valueOf(calculator.getValue())));
		if(BaseMessageHandler.hitCount != 0)
		{
			invokeCount += 1;
			ChecksumCalculator.invocationCount = invokeCount;
		}
	}

	private String getFilePath(Message message)
	{
		Map<MessageParameter, String> parameterMap = message.getMessageParameters();
		String path = parameterMap.get(MessageParameter.ZERO);
		
		return path;
	}

	@Override
	protected boolean isRequired(MessageParameter parameter)
	{
		return parameter.equals(MessageParameter.ZERO);
	}


	/*
	 * Decoding of the XOR-masked string constants.
	 */

	private static final char XorMask0 = 0x38, XorMask1 = 0x4e, XorMask2 = 0x62, XorMask3 = 0x48, XorMask4 = 0x60;
	private static final int STRING_CRYPT_MOD = 5;

	private static char[] toXorChars(String plainString)
	{
		char chars[] = plainString.toCharArray();
		if(2 > chars.length)
		{
			chars[0] ^= 0x4e;
		}
		return chars;
	}

	/**
	 * XORs each char in place with a mask picked by its index modulo five: 0 uses XorMask4, 1
	 * XorMask0, 2 XorMask3, 3 XorMask2 and 4 XorMask1. Applying it twice restores the input, and
	 * the result is returned interned.
	 */
	private static String xorToString(char[] toConvert)
	{
		final int len = toConvert.length;
		for(int i = 0, iLen = len; i < iLen; ++i)
		{
			char calculator = toConvert[i];

			switch(i % STRING_CRYPT_MOD)
			{
				case(0):
				{
					calculator ^= XorMask4;
					break;
				}
				case(1):
				{
					calculator ^= XorMask0;
					break;
				}
				case(2):
				{
					calculator ^= XorMask3;
					break;
				}
				case(3):
				{
					calculator ^= XorMask2;
					break;
				}
				case(4):
				{
					calculator ^= XorMask1;
					break;
				}
			}

			toConvert[i] = calculator;
		}

		String out = new String(toConvert);

		return out.intern();
	}
}
