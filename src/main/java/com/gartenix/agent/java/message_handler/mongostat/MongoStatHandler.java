/*
 * Returns one MongoDB statistic, named by the required parameter ZERO, from the shared
 * MongoStatsMonitor instance. The monitor returns the value as a string, and it becomes the
 * message result. A null or empty value raises an AgentTaskException that names the statistic, so
 * no empty result is stored. The public guardFlag only decides whether a successful call adds one
 * to BaseMessageHandler.hitCount.
 */
package com.gartenix.agent.java.message_handler.mongostat;

import com.gartenix.agent.java.main.exceptions.AgentTaskException;
import com.gartenix.agent.java.main.mongo.MongoStatsMonitor;
import com.gartenix.agent.java.message_handler.BaseMessageHandler;
import com.gartenix.agent.java.message_handler.ValueMessageResult;
import com.gartenix.agent.java.message_handler.api.Message;
import com.gartenix.agent.java.message_handler.api.MessageParameter;
import com.gartenix.agent.java.util.process.StatisticsProvider;

/**
 * Handles messages about MongoDB
 */
public class MongoStatHandler extends BaseMessageHandler {
	
	private static final String messagePrefix = "No MongoDB statistic ";
	
	@Override
	protected void processValidatedMessage(Message message) throws Exception {
		// The monitor is fetched through getInstance on every call and is used only through the
		// StatisticsProvider interface.
		StatisticsProvider mongoMonitor = MongoStatsMonitor.getInstance();
		
		String statisticName = message.getMessageParameters().get(MessageParameter.ZERO); 
		ValueMessageResult result = null;
		String statisticValue = mongoMonitor.getStatistic(statisticName);

		// The null test comes first so that length is never called on null. An empty string counts
		// as missing: "" leads to the exception "No MongoDB statistic " followed by the name.
		if (null != statisticValue && 0 != statisticValue.length()) {
			result = new ValueMessageResult(statisticValue);
			
			message.setMessageResult(result);

		} else {
			// No result is set on this path, and the exception passes to the caller.
			throw new AgentTaskException(messagePrefix + statisticName);
		}
		
		// Reached only after a result is stored, so a failed lookup never changes hitCount.
		BaseMessageHandler.hitCount += guardFlag ? 1 : 0;
	}
	
	public static boolean guardFlag = false;

	@Override
	protected boolean isRequired(MessageParameter parameter) {
		
		// This class does not override validateParameter, so any statistic name passes validation.
		// An unknown name shows up only as the exception raised during processing.
		return parameter.equals(MessageParameter.ZERO);
	}
	
	private static final char [] toXorChars(String value) {
		
		char[] chars = value.toCharArray();
		
        if (chars.length < 2) {
            chars[0] = (char) (chars[0] ^ 29);
        }
        
        return chars;
	}
	
	private static final String xorToString(final char[] chars) {
		
		return new String(xorShift(chars, 5)).intern();
	}
	
	private static final char[] xorShift(char[] chars, final int seedLength) {
        
        char[] result = chars;
        int counter = 0;
		
		for (counter = 0; counter < chars.length; counter++) {
			int seed = 29;

			switch (counter % seedLength) {
				case 0:
					seed = 2;
					break;
				case 1:
					seed = 100;
					break;
				case 2:
					seed = 36;
					break;
				case 3:
					seed = 31;
					break;
				default:
					seed = 29;
					break;
			}
			
			seed = (int) (result[counter] ^ seed);
			result[counter] = (char) (seed);
		}
		
		return result;
	}
}
