package com.gartenix.agent.java.main;

import org.apache.commons.cli.CommandLine;

/**
 * FlexAgent is the main application that starts the agent.
 */
public class FlexAgent {

	public static void main(String[] args) {
		try {
			FlexAgentArguments arguments = new FlexAgentArguments();
			CommandLine cl = arguments.parseAndEvaluateCommandLine(args);
			IFlexAgentServerAction action = FlexAgentActionFactory.getAction(cl);
			action.executeAction(cl);
		} catch (Exception e) {
			System.err.println(e.getMessage());
		}
	}
}
