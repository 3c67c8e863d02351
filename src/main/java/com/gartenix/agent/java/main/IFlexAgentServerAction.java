/*
 * Single entry point every agent mode implements, given the parsed command line.
 */
package com.gartenix.agent.java.main;

import org.apache.commons.cli.CommandLine;

public interface IFlexAgentServerAction {
	public void executeAction(CommandLine commandLine) throws Exception;
}
