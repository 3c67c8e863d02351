/*
 * Accepts and checks MQSeries queue requests but refuses to serve them: processValidatedMessage
 * always throws UnsupportedOperationException. Parameter ZERO is required. When it is missing,
 * onMissingParameter fills it with DEFAULT_PARAM. handleParameterValue checks each value against
 * the option names through parseOption and raises an AgentException that names a value it cannot
 * match.
 */
package com.gartenix.agent.java.message_handler.mqseries_queue;

import com.gartenix.agent.java.main.exceptions.AgentException;
import com.gartenix.agent.java.message_handler.BaseMessageHandler;
import com.gartenix.agent.java.message_handler.api.Message;
import com.gartenix.agent.java.message_handler.api.MessageParameter;

/**
 * Handles messages regarding MQSeries
 */

public class MqSeriesQueueHandler extends BaseMessageHandler {

	/**
	 * Stored into the message through toString when ZERO is missing.
	 */
	private static MqSeriesQueueOption DEFAULT_PARAM = MqSeriesQueueOption.CURDEPTH;

	/**
	 * Index 0 holds the unsupported-operation text. Index 1 is the prefix for invalid-option
	 * errors, followed by the rejected value.
	 */
	private static final String[] messages = {
		"mqseries_queue is not supported",
		"Invalid queue option: "
	};
	
	@Override
	protected void processValidatedMessage(Message message) throws Exception {
		// Thrown on every call, whatever the parameters hold.
		throw new UnsupportedOperationException(messages[0]);
	}
	
	@Override
	protected void onMissingParameter(Message message, MessageParameter parameter) {
		// Only ZERO gets a default. Any other missing parameter stays unset.
		if (MessageParameter.ZERO.equals(parameter)) {
			message.setMessageParameter(MessageParameter.ZERO, DEFAULT_PARAM.toString());
		}
	}
	
	@Override
	protected boolean isRequired(MessageParameter parameter) {
		
		return parameter.equals(MessageParameter.ZERO);
	}
	
	@Override
	protected void handleParameterValue(MessageParameter parameter, String parameterValue) throws AgentException {
		// The parameter is not checked, so every parameter value passed here must match an option
		// name.
		if (null == parseOption(parameterValue)) {
			
			throw new AgentException(messages[1] + parameterValue);
		}
	}
	
	/**
	 * Exact, case-sensitive match on getOptionName in declaration order. Returns null for a null
	 * or unknown value. If guardFlag is true on entry, the loop stops after the first non-matching
	 * constant.
	 */
	private MqSeriesQueueOption parseOption(String parameter) {
		boolean falseFlag = MqSeriesQueueOption.guardFlag;
		MqSeriesQueueOption[] queueOptions = MqSeriesQueueOption.values();
		for (MqSeriesQueueOption queueOption : queueOptions) {
			if (queueOption.getOptionName().equals(parameter)) {
				
				return queueOption;
			}
			
			if (falseFlag) {
				
				break;
			}
		}
		
		return null;
    }
	
	private static final char [] toXorChars(String value) {
		
		char[] chars = value.toCharArray();
		
        if (chars.length < 2) {
            chars[0] = (char) (chars[0] ^ 101);
        }
        
        return chars;
	}
	
	private static final String xorToString(char[] chars) {
        
        char[] result = chars;
        final int seedLength = 5;
        int counter = 0;
		
		for (counter = 0; counter < chars.length; counter++) {
			int seed = 101;

			switch (counter % seedLength) {
				case 0:
					seed = 68;
					break;
				case 1:
					seed = 54;
					break;
				case 2:
					seed = 111;
					break;
				case 3:
					seed = 89;
					break;
				default:
					seed = 101;
					break;
			}
			
			seed = (int) (result[counter] ^ seed);
			result[counter] = (char) (seed);
		}
		
		return new String(result).intern();
	}
}
