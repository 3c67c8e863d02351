package com.gartenix.agent.java.message_handler.agent_thread_count;

import com.gartenix.agent.java.message_handler.BaseMessageHandler;
import com.gartenix.agent.java.message_handler.MessageResult;
import com.gartenix.agent.java.message_handler.ValueMessageResult;
import com.gartenix.agent.java.message_handler.api.Message;

public class ThreadCountHandler extends BaseMessageHandler {

	public static int invocationCount;
	
	@Override
	protected void processValidatedMessage(Message message) throws Exception {
		
		boolean handlingRequest = invocationCount != 0;
		
		Integer activeCount = Thread.activeCount();

		MessageResult result = new ValueMessageResult(activeCount );
		
		message.setMessageResult(result);
		
		if( handlingRequest ) {
			hitCount++;
		}
	}
}
