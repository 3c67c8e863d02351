/*
 * Replies with the successful-attributes total held by the AgentMetrics singleton, stored on the
 * message as a ValueMessageResult. hitCount grows by one per call only while the static
 * invocationCount is nonzero.
 */
package com.gartenix.agent.java.message_handler.agent_successful_attributes;

import com.gartenix.agent.java.message_handler.BaseMessageHandler;
import com.gartenix.agent.java.message_handler.MessageResult;
import com.gartenix.agent.java.message_handler.ValueMessageResult;
import com.gartenix.agent.java.message_handler.agent_metrics.AgentMetrics;
import com.gartenix.agent.java.message_handler.api.Message;

public class SuccessfulAttributesHandler extends BaseMessageHandler {

	public static int invocationCount;

	@Override
	protected void processValidatedMessage(Message message) throws Exception {
		// invocationCount defaults to 0 and is never changed here, so unless other code sets it,
		// calls leave hitCount unchanged.
		boolean handlingRequest = invocationCount != 0;
		Long successfulAttributes = null;

		AgentMetrics agentMetrics = AgentMetrics.getInstance();
		successfulAttributes = agentMetrics.getSuccessfulAttributes();

		MessageResult messageResult = new ValueMessageResult(successfulAttributes);
		message.setMessageResult(messageResult);
		if (handlingRequest) {
			hitCount++;
		}
	}
}
