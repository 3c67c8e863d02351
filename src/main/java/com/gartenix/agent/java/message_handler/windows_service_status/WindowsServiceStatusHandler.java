package com.gartenix.agent.java.message_handler.windows_service_status;

import org.hyperic.sigar.win32.Service;

import com.gartenix.agent.java.message_handler.BaseMessageHandler;
import com.gartenix.agent.java.message_handler.ValueMessageResult;
import com.gartenix.agent.java.message_handler.api.Message;
import com.gartenix.agent.java.message_handler.api.MessageParameter;
import com.gartenix.agent.java.util.OperatingSystem;

/**
 * The windows_service_status(service) item: the state of a Windows service
 * (Sigar's status code: 1 stopped, 4 running ...). Only on Windows.
 */
public class WindowsServiceStatusHandler extends BaseMessageHandler {

	@Override
	protected void processValidatedMessage(Message message) throws Exception {
		if (!OperatingSystem.isOsWindows()) {
			throw new UnsupportedOperationException("Windows services exist only on Windows");
		}
		Service service = new Service(message.getMessageParameter(MessageParameter.ZERO));
		try {
			message.setMessageResult(new ValueMessageResult(Integer.valueOf(service.getStatus())));
		} finally {
			service.close();
		}
	}

	@Override
	protected boolean isRequired(MessageParameter parameter) {
		return MessageParameter.ZERO.equals(parameter);
	}
}
