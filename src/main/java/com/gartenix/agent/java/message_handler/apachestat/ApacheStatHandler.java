/*
 * Looks up a named Apache statistic, given as parameter ZERO, from the ApacheStatsCollector
 * singleton and returns it as a string ValueMessageResult. isRequired makes ZERO mandatory, so the
 * name is present by the time processValidatedMessage runs. A null or empty statistic becomes an
 * AgentTaskException naming the statistic, and no result is set. hitCount rises only on success
 * and only while metricsEnabled is true.
 */
package com.gartenix.agent.java.message_handler.apachestat;

import com.gartenix.agent.java.main.apache.ApacheStatsCollector;
import com.gartenix.agent.java.main.exceptions.AgentTaskException;
import com.gartenix.agent.java.message_handler.BaseMessageHandler;
import com.gartenix.agent.java.message_handler.MessageResult;
import com.gartenix.agent.java.message_handler.ValueMessageResult;
import com.gartenix.agent.java.message_handler.api.Message;
import com.gartenix.agent.java.message_handler.api.MessageParameter;

public class ApacheStatHandler extends BaseMessageHandler {

	/**
	 * Joined with the requested name to form the failure text, e.g. "No Apache statistic Foo".
	 */
	private static final String statisticPrefix = "No Apache statistic ";

	@Override
	protected void processValidatedMessage(Message message) throws Exception {

		boolean handlingRequest = metricsEnabled;
		String statistic = null;

		String statisticName = message.getMessageParameters().get(
				MessageParameter.ZERO);
		statistic = ApacheStatsCollector.getInstance().getStatistic(
				statisticName);

		// The null test comes first so length() is never called on a missing value.
		if (null != statistic && statistic.length() != 0) {
			MessageResult messageResult = new ValueMessageResult(statistic);
			message.setMessageResult(messageResult);

			if (handlingRequest) {
				hitCount++;
			}

		} else {
			throw new AgentTaskException(statisticPrefix + statisticName);
		}
	}
	@Override
	protected boolean isRequired(MessageParameter parameter) {
		return parameter.equals(MessageParameter.ZERO); 
	}

	public static boolean metricsEnabled;
	
	// decoding helpers for the obfuscated message string
	private static char [] toXorChars(String string) {
		
		char chars[] = string.toCharArray();
		int idx = 0;
		
		// Inputs of two or more characters come back unchanged as a fresh array.
		if(chars.length<2) {
			chars[idx]^=0x66;
		}
		
		return chars;
	}
	
	/**
	 * XORs each character in place with a five-entry key chosen by index modulo 5, then returns
	 * the interned String.
	 */
	private static String xorToString(char [] characters) {
	  
		int key [] = { 0x35, 0x71, 0x5C, 0x01, 0x66 };
		
		for(int idx=0, max = characters.length; max > idx; ++idx) {
			
			characters[idx] ^= key[idx%5];
		}

		return new String(characters).intern();
	}
}
