package com.gartenix.agent.java.message_handler.host_information;

import com.gartenix.agent.java.enums.SysProperty;
import com.gartenix.agent.java.message_handler.BaseMessageHandler;
import com.gartenix.agent.java.message_handler.ValueMessageResult;
import com.gartenix.agent.java.message_handler.api.Message;

/**
 * The host_information item: operating system, host name, OS version and architecture.
 */
public class HostInformationHandler extends BaseMessageHandler {

	@Override
	protected void processValidatedMessage(Message message) throws Exception {
		String information = System.getProperty(SysProperty.OS_NAME.getName()) + " "
				+ message.getSigarProxy().getNetInfo().getHostName() + " "
				+ System.getProperty(SysProperty.OS_VERSION.getName()) + " "
				+ System.getProperty(SysProperty.OS_ARCH.getName());
		message.setMessageResult(new ValueMessageResult(information));
	}
}
