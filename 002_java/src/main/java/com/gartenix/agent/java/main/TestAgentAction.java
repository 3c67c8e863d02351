package com.gartenix.agent.java.main;

import com.gartenix.agent.java.enums.CliOption;
import com.gartenix.agent.java.util.configuration.ConfigDefaults;
import com.gartenix.agent.java.util.configuration.ConfigReader;
import com.gartenix.agent.java.util.configuration.ConfigValidator;

import org.apache.commons.cli.CommandLine;

/**
 * This class acts as an execution handler for the test command option
 */
public class TestAgentAction extends ServerAgentAction {
	TestAgentAction(ConfigReader reader, ConfigDefaults initializer, ConfigValidator validator) {
		super(reader, initializer, validator);
	}

	@Override
	public void executeAction(CommandLine commandLine) throws Exception {
		loadConfiguration();
		
		startFriendlyNameUpdates();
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
