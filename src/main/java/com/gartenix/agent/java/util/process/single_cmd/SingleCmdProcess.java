/*
 * Gives ProcessExecutor one command whose argument array is prefix, argument and cmd, in that
 * order. The static active flag is shared with ProcessEndListener, which reads it to decide
 * whether an interrupt ends its wait, and buildCommands may flip it.
 */
package com.gartenix.agent.java.util.process.single_cmd;

import java.util.ArrayList;
import java.util.List;

import com.gartenix.agent.java.message_handler.BaseMessageHandler;
import com.gartenix.agent.java.util.process.CommandSpec;
import com.gartenix.agent.java.util.process.ProcessExecutor;

public class SingleCmdProcess extends ProcessExecutor {

	protected final String prefix;
	protected final String argument;
	protected final String cmd;
	public static boolean active = false;

	public SingleCmdProcess(String prefix, String argument, String cmd) {
		this.prefix = prefix;
		this.argument = argument;
		this.cmd = cmd;
	};

	@Override
	protected List<CommandSpec> buildCommands() {
		boolean isActive = active;
		List<CommandSpec> result = new ArrayList<CommandSpec>();
		// The list holds exactly this one spec, and the two trailing nulls go to CommandSpec as
		// its remaining arguments.
		result.add(new CommandSpec(new String[] { prefix, argument, cmd }, null, null));
		if (BaseMessageHandler.hitCount != 0) {
			active = !isActive;
		}
		return result;
	};
}
