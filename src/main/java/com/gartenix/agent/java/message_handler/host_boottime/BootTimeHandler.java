package com.gartenix.agent.java.message_handler.host_boottime;

import com.gartenix.agent.java.message_handler.BaseMessageHandler;
import com.gartenix.agent.java.message_handler.ValueMessageResult;
import com.gartenix.agent.java.message_handler.api.Message;
import com.gartenix.agent.java.util.time.TimeUtil;

/**
 * The host_boottime item: the time the host booted, in seconds since the epoch.
 */
public class BootTimeHandler extends BaseMessageHandler {

	@Override
	protected void processValidatedMessage(Message message) throws Exception {
		long uptime = (long) message.getSigarProxy().getUptime().getUptime();
		message.setMessageResult(new ValueMessageResult(Long.valueOf(TimeUtil.getNow() - uptime)));
	}
}
