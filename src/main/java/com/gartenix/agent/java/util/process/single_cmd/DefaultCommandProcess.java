/*
 * Adds nothing to CommandProcess; CommandExecutor builds it for the cmd.exe /c pair.
 */
package com.gartenix.agent.java.util.process.single_cmd;

public class DefaultCommandProcess extends CommandProcess {

	public DefaultCommandProcess(String prefix, String argument, String cmd) {
		super(prefix, argument, cmd);
	}

}
