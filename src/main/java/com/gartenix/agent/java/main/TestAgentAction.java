/*
 * Runs a one-off test. It loads and validates the configuration, starts the Windows adapter-name
 * updates and CPU sampling, then processes the test option's value as a message and prints the
 * result to standard output. Unlike the server path, it skips logging setup, the pid file, the
 * other timers and the listener.
 */
package com.gartenix.agent.java.main;

import com.gartenix.agent.java.enums.CliOption;
import com.gartenix.agent.java.util.configuration.IConfigInitializer;
import com.gartenix.agent.java.util.configuration.IConfigReader;
import com.gartenix.agent.java.util.configuration.IConfigValidator;

import org.apache.commons.cli.CommandLine;

/**
 * This class acts as an execution handler for the test command option
 */
public class TestAgentAction extends ServerAgentAction {
	TestAgentAction(IConfigReader reader, IConfigInitializer initializer, IConfigValidator validator) {
		super(reader, initializer, validator);
	}

	@Override
	public void executeAction(CommandLine commandLine) throws Exception {
		fileName = commandLine.getOptionValue(CliOption.CONFIG.getShortOption());
		// Throws when validation fails, before any timer starts.
		loadConfiguration();
		
		startFriendlyNameUpdates();
		// This pauses two seconds after scheduling, so the message is processed at least that long
		// after sampling begins.
		startCpuUtilization();

		printTestResult(commandLine);

	}

	private void printTestResult(CommandLine commandLine) {
		String message = commandLine.getOptionValue(CliOption.TEST.getShortOption());
		MessageProcessor messageProcessor = new MessageProcessor();
		String result = messageProcessor.processMessage(message).getMessageResultString();
		System.out.println(result);
	}

}
