/*
 * Process runner whose buildCommands returns a list with exactly one CommandSpec, built from the
 * three-element argument vector prefix, argument, cmd, for example {"/bin/sh", "-c", cmd}, for the
 * AbstractProcessRunner base to run.
 */
package com.gartenix.agent.java.util.process.single_cmd;

import java.util.ArrayList;
import java.util.List;

import com.gartenix.agent.java.util.logging.AgentLogger;
import com.gartenix.agent.java.util.process.AbstractProcessRunner;
import com.gartenix.agent.java.util.process.CommandSpec;

public class CommandProcess extends AbstractProcessRunner {
    protected final String prefix;
    protected final String argument;
    protected final String cmd;

    public CommandProcess(final String prefix, final String argument, final String cmd) {
        this.prefix = prefix;
        this.argument = argument;
        this.cmd = cmd;
    }

    @Override
    protected List<CommandSpec> buildCommands() {
        CommandSpec commandSpec;
        final List<CommandSpec> commands = new ArrayList<>();
        final boolean branch = CommandExecutor.branchFlag;
        // cmd stays one element and is not split on spaces here; the program named by prefix
        // parses it.
        final String[] args = { prefix, argument, cmd };
        commandSpec = new CommandSpec(args, null, null);
        commands.add(commandSpec);
        if (AgentLogger.busy) {
            CommandExecutor.branchFlag = !branch;
        }
        return commands;
    }
}
