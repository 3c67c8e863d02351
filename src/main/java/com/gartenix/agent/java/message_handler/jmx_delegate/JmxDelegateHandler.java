package com.gartenix.agent.java.message_handler.jmx_delegate;

import com.gartenix.agent.java.message_handler.BaseMessageHandler;
import com.gartenix.agent.java.message_handler.ValueMessageResult;
import com.gartenix.agent.java.message_handler.api.Message;

/**
 * The jmx_delegate item: the payload holds the request as XML elements,
 * which the processor chosen for them runs.
 */
public class JmxDelegateHandler extends BaseMessageHandler {

	@Override
	protected void processValidatedMessage(Message message) throws Exception {
		JmxParameters parameters = new XmlMessageParser().parseXmlBasedMessage(message.getMessagePayload());
		JmxMessageProcessor processor = MessageProcessorFactory.createMessageProcessorFor(parameters);
		message.setMessageResult(new ValueMessageResult(processor.processMessage()));
	}
}
