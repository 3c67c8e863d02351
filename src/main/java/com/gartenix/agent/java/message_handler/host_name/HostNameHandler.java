package com.gartenix.agent.java.message_handler.host_name;

import com.gartenix.agent.java.message_handler.BaseMessageHandler;
import com.gartenix.agent.java.message_handler.ValueMessageResult;
import com.gartenix.agent.java.message_handler.api.Message;

/**
 * The host_name item: the host's name.
 */
public class HostNameHandler extends BaseMessageHandler {

	@Override
	protected void processValidatedMessage(Message message) throws Exception {
		message.setMessageResult(new ValueMessageResult(message.getSigarProxy().getNetInfo().getHostName()));
	}
}
