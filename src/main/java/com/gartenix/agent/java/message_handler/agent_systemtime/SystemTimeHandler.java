/*
 * Replies with the current time from TimeUtil.getNow as an Integer ValueMessageResult, and bumps
 * hitCount when the static invocationCount is nonzero.
 */
package com.gartenix.agent.java.message_handler.agent_systemtime;

import com.gartenix.agent.java.message_handler.BaseMessageHandler;
import com.gartenix.agent.java.message_handler.MessageResult;
import com.gartenix.agent.java.message_handler.ValueMessageResult;
import com.gartenix.agent.java.message_handler.api.Message;
import com.gartenix.agent.java.util.time.TimeUtil;

public class SystemTimeHandler extends BaseMessageHandler {

	public static int invocationCount;

	@Override
	protected void processValidatedMessage(Message message)
			throws Exception {

		boolean handlingRequest = invocationCount != 0;
	
		Integer	systemTime = null;

		// The value is boxed to Integer as returned; its unit and epoch are set by TimeUtil.
		systemTime = TimeUtil.getNow(); 

		MessageResult messageResult = new ValueMessageResult(systemTime);
		message.setMessageResult(messageResult);
	
		if (handlingRequest) {
			hitCount++;
		}
	}
}
