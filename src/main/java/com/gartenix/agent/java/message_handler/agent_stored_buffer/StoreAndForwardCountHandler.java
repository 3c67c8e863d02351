/*
 * Answers a request with the store-and-forward count read from the shared AgentMetrics singleton,
 * placing it on the message as a ValueMessageResult. The inherited hitCount rises only while the
 * static metricsEnabled flag is true.
 */
package com.gartenix.agent.java.message_handler.agent_stored_buffer;

import com.gartenix.agent.java.message_handler.BaseMessageHandler;
import com.gartenix.agent.java.message_handler.MessageResult;
import com.gartenix.agent.java.message_handler.ValueMessageResult;
import com.gartenix.agent.java.message_handler.agent_metrics.AgentMetrics;
import com.gartenix.agent.java.message_handler.api.Message;

public class StoreAndForwardCountHandler extends BaseMessageHandler {

	@Override
	protected void processValidatedMessage(Message message)
			throws Exception {

		Integer storeAndForwardCount;
		// The flag is read once at entry, so a change made during the call does not alter how this
		// request is counted.
		boolean handlingRequest = metricsEnabled; 

		AgentMetrics agentMetrics = AgentMetrics.getInstance();
		storeAndForwardCount = agentMetrics.getStoreAndForwardCount();

		MessageResult messageResult = new ValueMessageResult(storeAndForwardCount);
		message.setMessageResult(messageResult);
	
		if (handlingRequest) {
			hitCount++;
		}
	}
	public static boolean metricsEnabled;
}
