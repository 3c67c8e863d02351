package com.gartenix.agent.java.message_handler.host_uptime;

import com.gartenix.agent.java.message_handler.BaseMessageHandler;
import com.gartenix.agent.java.message_handler.ValueMessageResult;
import com.gartenix.agent.java.message_handler.api.Message;

/**
 * The host_uptime item: seconds since the host booted.
 */
public class UptimeHandler extends BaseMessageHandler {

	@Override
	protected void processValidatedMessage(Message message) throws Exception {
		message.setMessageResult(new ValueMessageResult(Long.valueOf((long) message.getSigarProxy().getUptime().getUptime())));
	}
}
