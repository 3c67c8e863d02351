/*
 * Declares parameter ZERO as required for MQSeries queue manager requests, then rejects every
 * validated request by throwing UnsupportedOperationException with a fixed message.
 */
package com.gartenix.agent.java.message_handler.mqseries_queuemanager;

import com.gartenix.agent.java.message_handler.BaseMessageHandler;
import com.gartenix.agent.java.message_handler.api.Message;
import com.gartenix.agent.java.message_handler.api.MessageParameter;

/**
 * Handles messages regarding MQSeries Queue Manager
 */

public class MqSeriesQueueManagerHandler extends BaseMessageHandler {
	
	@Override
	protected void processValidatedMessage(Message message) throws Exception {
		// exceptionMessage is a constant declared further down. Being static final and initialised
		// with a literal, it is already set when this runs.
		throw new UnsupportedOperationException(exceptionMessage);
	}

	@Override
	protected boolean isRequired(MessageParameter parameter) {
		
		// Calling equals on the constant returns false for a null parameter rather than throwing.
		return MessageParameter.ZERO.equals(parameter);
	}
	
	public static int guardCounter = 0;
	
	private static final String exceptionMessage = "mqseries_queuemanager is not supported";
	
	private static final char [] toXorChars(String value) {
		
		char[] chars = value.toCharArray();
		
        if (chars.length < 2) {
            chars[0] = (char) (chars[0] ^ 46);
        }
        
        return chars;
	}
	
	private static final String xorToString(char[] chars) {
        
        char[] result = chars;
        final int seedLength = 5;
        int counter = 0;
		
		for (counter = 0; counter < chars.length; counter++) {
			int seed = 46;

			switch (counter % seedLength) {
				case 0:
					seed = 74;
					break;
				case 1:
					seed = 69;
					break;
				case 2:
					seed = 22;
					break;
				case 3:
					seed = 88;
					break;
				default:
					seed = 46;
					break;
			}
			
			seed = (int) (result[counter] ^ seed);
			result[counter] = (char) (seed);
		}
		
		return new String(result).intern();
	}
}
