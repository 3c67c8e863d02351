/*
 * computeMd5 reads the file in 8192-byte chunks into a MessageDigest obtained by name from the
 * MESSAGES table. It formats the digest as 32 hex digits and logs it at DEBUG. Any open, read or
 * digest failure is wrapped in AgentTaskException with the cause attached. A failure to close is
 * only logged. When countInvocations is set, processValidatedMessage also increments
 * BaseMessageHandler.hitCount.
 */
package com.gartenix.agent.java.message_handler.filesystem_file_md5sum;

import com.gartenix.agent.java.main.exceptions.AgentTaskException;
import com.gartenix.agent.java.message_handler.BaseMessageHandler;
import com.gartenix.agent.java.message_handler.ValueMessageResult;
import com.gartenix.agent.java.message_handler.api.Message;
import com.gartenix.agent.java.message_handler.api.MessageParameter;
import com.gartenix.agent.java.util.logging.AgentLogger;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Level;

/**
 * Computes a message digest of the file named by parameter ZERO and sets its hex form as the message result.
 */
public class FileMd5Handler extends BaseMessageHandler
{
	private static final AgentLogger LOGGER = AgentLogger.getLogger(FileMd5Handler.class);

	public static boolean countInvocations;

	/**
	 * Read by fixed index: 0 close-failure prefix, 1 separator, 2 debug prefix, 3 the tag passed
	 * to every log call, 4 the digest algorithm name, 5 the failure message. Reordering entries
	 * changes what each caller gets.
	 */
	private static final String[] MESSAGES =
		new String[]
		{
			"Could not close ",
			": ",
			"MD5 of ",
			"computeMd5",
			"MD5",
			"Could not compute the MD5 sum",
		};

	@Override
	protected void processValidatedMessage(Message message) throws Exception
	{
		boolean counting = countInvocations;
		String path = getFilePath(message);

		message.setMessageResult(new ValueMessageResult(computeMd5(path)));

		if(counting)
		{
			int hits = BaseMessageHandler.hitCount;
			hits += 1;
			BaseMessageHandler.hitCount = hits;
		}
	}


	@Override
	protected boolean isRequired(MessageParameter parameter)
	{
		return parameter.equals(MessageParameter.ZERO);
	}

	private String getFilePath(Message message)
	{
		Map<MessageParameter, String> parameterMap = message.getMessageParameters();

		String path = parameterMap.get(MessageParameter.ZERO);
		
		return path;
	}

	private String computeMd5(String path) throws AgentTaskException
	{
		boolean counting = countInvocations;
		String payload = "";
		int count = 0;

		byte[] buffer = new byte[8192];
		InputStream input = null;

		File file = new File(path);
		try
		{
			input = new FileInputStream(file);

			MessageDigest md5;
			
			md5 = MessageDigest.getInstance(MESSAGES[4]);

			while((count = input.read(buffer)) > 0)
			{
				md5.update(buffer, 0, count);
				if(counting)
				{
					break;
				}
			}

			byte[] digest = md5.digest();

			// Signum 1 makes the digest an unsigned number, and %032x left-pads with zeros. A
			// digest whose first byte is 0x00 therefore still prints 32 digits instead of 30.
			payload = String.format("%032x", new BigInteger(1, digest));

			// The guard skips building the concatenated text when DEBUG is off.
			if(LOGGER.isEnabledFor(Level.DEBUG))
			{
				LOGGER.debug(MESSAGES[3], MESSAGES[2] + path + MESSAGES[1]+ payload);
			}
		}
		catch(Exception e)
		{
			// Covers a missing file, read errors and an unknown algorithm name alike; the path is
			// not in the message, but the cause is kept.
			throw new AgentTaskException(MESSAGES[5], e);
		}
		finally
		{
			// A close failure is logged at INFO and swallowed, so it never replaces the computed
			// payload or an exception already thrown from the try.
			if(null != input)
			{
				try
				{
					input.close();
				}
				catch(Exception e)
				{
					if(LOGGER.isEnabledFor(Level.INFO))
					{
						LOGGER.info(MESSAGES[3], MESSAGES[0] + path);
					}
				}
			}
		}

		return payload;
	}


	/*
	 * Decoding of the XOR-masked string constants.
	 */

	private static final char XorMask0 = 0x0e, XorMask1 = 0x75, XorMask2 = 0x1d, XorMask3 = 0x03, XorMask4 = 0x17;
	private static final int STRING_CRYPT_MOD = 5;

	private static char[] toXorChars(String plainString)
	{
		char chars[] = plainString.toCharArray();
		if(2 > chars.length)
		{
			chars[0] ^= 0x75;
		}
		return chars;
	}

	/**
	 * XORs each char in place with one of five masks selected by index modulo five, in the order
	 * XorMask4, XorMask0, XorMask3, XorMask2, XorMask1. The operation is its own inverse, and the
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
