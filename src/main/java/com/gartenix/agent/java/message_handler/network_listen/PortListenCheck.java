/*
 * Checks a port given in the single required parameter ZERO and stores the boolean from
 * PortChecker.isPortAvailable as the result. BaseMessageHandler drives the flow: validateParameter
 * rejects a non-numeric port with an AgentException before processValidatedMessage runs, so the
 * parseInt there does not fail on such input. The static counter grows in the instance initializer
 * once hitCount is non-zero, and processValidatedMessage increments hitCount when counter was
 * non-zero on entry.
 */
package com.gartenix.agent.java.message_handler.network_listen;

import com.gartenix.agent.java.main.exceptions.AgentException;
import com.gartenix.agent.java.message_handler.BaseMessageHandler;
import com.gartenix.agent.java.message_handler.ValueMessageResult;
import com.gartenix.agent.java.message_handler.api.Message;
import com.gartenix.agent.java.message_handler.api.MessageParameter;
import com.gartenix.agent.java.util.network.PortChecker;

public class PortListenCheck extends BaseMessageHandler {
	private PortChecker portChecker = new PortChecker();
	public static int counter = 0;
	private static final String  INVALID_PORT_MESSAGE = "Invalid port: ";

	@Override
	protected void processValidatedMessage(Message message) throws Exception {
		int i = counter;
		// Validation checks only that the text parses as an int, so any int, for example 70000 or
		// -1, reaches PortChecker unchanged.
		boolean listening = portChecker.isPortAvailable(Integer.parseInt(message.getMessageParameter(MessageParameter.ZERO)));
		message.setMessageResult(new ValueMessageResult(listening));
		if (i!=0)
		{
			hitCount++;
		}
	}


	@Override
	protected boolean isRequired(MessageParameter messageParameter) {
		// Only ZERO is required; any other parameter is optional here.
		return MessageParameter.ZERO.equals(messageParameter);
	}




	@Override
	protected void validateParameter(MessageParameter messageParameter, String value) throws AgentException {
		if (messageParameter.equals(MessageParameter.ZERO)) {
			try {
				Integer.parseInt(value);
			} catch (NumberFormatException e) {
				throw new AgentException(INVALID_PORT_MESSAGE + value);
			}
		}
	}



	{
		// Instance initializer that runs for each new handler, before the constructor body.
		if (hitCount!=0) counter++;
	}

	private static char[] toXorChars(String str) {
		char[] charArray = str.toCharArray();

		if (charArray.length < 2) {
			charArray[0] ^= 24;
		}

		return charArray;
	}

	private static String xorToString(char[] values) {
		char[] xor = values;
		for (int i = 0;i < xor.length; i++) {
			int mask = 24;
			switch (i%5) {
				case 0:
					mask = 36;
					break;
				case 1:
					mask = 78;
					break;
				case 2:
					mask = 121;
					break;
				case 3:
					mask = 41;
					break;

			}

			xor[i] = (char) (xor[i] ^ mask);
		}
		return new String(xor)
				.
						intern();
	}
}
