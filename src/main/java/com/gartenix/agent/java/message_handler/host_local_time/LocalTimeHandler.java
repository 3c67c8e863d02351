package com.gartenix.agent.java.message_handler.host_local_time;

import java.text.SimpleDateFormat;
import java.util.Date;

import com.gartenix.agent.java.message_handler.BaseMessageHandler;
import com.gartenix.agent.java.message_handler.ValueMessageResult;
import com.gartenix.agent.java.message_handler.api.Message;

/**
 * The host_local_time item: the host's local date and time with its offset from UTC.
 */
public class LocalTimeHandler extends BaseMessageHandler {

	@Override
	protected void processValidatedMessage(Message message) throws Exception {
		String localTime = new SimpleDateFormat("yyyy-MM-dd,HH:mm:ss.SSS,XXX").format(new Date());
		message.setMessageResult(new ValueMessageResult(localTime));
	}
}
