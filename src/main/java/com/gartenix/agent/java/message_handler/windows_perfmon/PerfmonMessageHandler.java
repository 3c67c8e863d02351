package com.gartenix.agent.java.message_handler.windows_perfmon;

import com.gartenix.agent.java.message_handler.BaseMessageHandler;
import com.gartenix.agent.java.message_handler.api.Message;

public class PerfmonMessageHandler extends BaseMessageHandler {
	
	public static int flag;
	private static final String unsupportedMessage = "windows_perfmon is not supported";

	@Override
	protected void processValidatedMessage(final Message message)
			throws Exception {
		
		throw new UnsupportedOperationException(unsupportedMessage);
	}

	private static char[] toXorChars(final String str) {
		final char[] xorChars = str.toCharArray();
		if (xorChars.length < 2) {
			xorChars[0] ^= '.';
		}
		return xorChars;
	}

	// Decodes an encoded string constant with a five-character XOR key.
	private static String xorToString(final char[] xorChars) {
		for (int i = 0, n = xorChars.length ; i < n ; i++) {
			xorChars[i] ^= (char) ((i % 5) == 0 ?
					'i' : ((i % 5) == 1 ?
							' ' : ((i % 5) == 2 ?
									'\u0016' : ((i % 5) == 3 ?
											'\u0001' : '.'))));
		}
		return new String(xorChars).intern();
	}
}
