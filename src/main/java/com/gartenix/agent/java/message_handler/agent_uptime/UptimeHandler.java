package com.gartenix.agent.java.message_handler.agent_uptime;

import com.gartenix.agent.java.message_handler.BaseMessageHandler;
import com.gartenix.agent.java.message_handler.MessageResult;
import com.gartenix.agent.java.message_handler.ValueMessageResult;
import com.gartenix.agent.java.message_handler.agent_metrics.AgentMetrics;
import com.gartenix.agent.java.message_handler.api.Message;

public class UptimeHandler extends BaseMessageHandler {

	public static int invocationCount;

	@Override
	protected void processValidatedMessage(Message message) throws Exception {
		
		boolean handlingRequest = invocationCount != 0;

		AgentMetrics instance = AgentMetrics.getInstance();
		Long agentUptime = instance.getAgentUptime() ;
		MessageResult result = new ValueMessageResult(agentUptime);
		message.setMessageResult(result);
		
		if( handlingRequest ) {
			hitCount++;
		}
	}
}
