package com.gartenix.agent.java.message_handler.host_run;

import com.gartenix.agent.java.enums.ConfigKey;
import com.gartenix.agent.java.main.exceptions.AgentException;
import com.gartenix.agent.java.message_handler.BaseMessageHandler;
import com.gartenix.agent.java.message_handler.ValueMessageResult;
import com.gartenix.agent.java.message_handler.api.Message;
import com.gartenix.agent.java.message_handler.api.MessageParameter;
import com.gartenix.agent.java.util.OperatingSystem;
import com.gartenix.agent.java.util.configuration.DefaultConfiguration;
import com.gartenix.agent.java.util.process.single_cmd.CommandExecutor;

/**
 * The host_run(command,mode) item: runs the command through the shell when
 * ENABLE_REMOTE_COMMANDS is 1 and answers its output; with the mode nowait
 * it does not wait for the command.
 */
public class HostRunHandler extends BaseMessageHandler {
	private static final String WAIT = "wait";
	private static final String NO_WAIT = "nowait";

	@Override
	protected void processValidatedMessage(Message message) throws Exception {
		if (1 != DefaultConfiguration.getInstance().getValueAsInt(ConfigKey.ENABLE_REMOTE_COMMANDS)) {
			throw new UnsupportedOperationException("Remote commands are disabled");
		}
		boolean wait = !NO_WAIT.equals(message.getMessageParameter(MessageParameter.ONE));
		String output = new CommandExecutor().executeCommand(message.getMessageParameter(MessageParameter.ZERO), wait,
				OperatingSystem.isOsWindows());
		message.setMessageResult(new ValueMessageResult(output.trim()));
	}

	@Override
	protected boolean isRequired(MessageParameter parameter) {
		return MessageParameter.ZERO.equals(parameter);
	}

	@Override
	protected void handleParameterValue(MessageParameter parameter, String value) throws AgentException {
		if (MessageParameter.ONE.equals(parameter) && !WAIT.equals(value) && !NO_WAIT.equals(value)) {
			throw new AgentException("Invalid mode: " + value);
		}
	}
}
