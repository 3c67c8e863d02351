package com.gartenix.agent.java.message_handler.host_connected_users;

import com.gartenix.agent.java.message_handler.BaseMessageHandler;
import com.gartenix.agent.java.message_handler.ValueMessageResult;
import com.gartenix.agent.java.message_handler.api.Message;

/**
 * The host_connected_users item: the number of logged-in user sessions.
 */
public class ConnectedUsersHandler extends BaseMessageHandler {

	@Override
	protected void processValidatedMessage(Message message) throws Exception {
		message.setMessageResult(new ValueMessageResult(Integer.valueOf(message.getSigarProxy().getWhoList().length)));
	}
}
