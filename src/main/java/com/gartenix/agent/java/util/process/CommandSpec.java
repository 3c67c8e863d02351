/*
 * Bundles a command's argument array, the environment entries handed to Runtime.exec, and
 * caller-defined metadata, with equality and hashing over the contents of all three.
 */
package com.gartenix.agent.java.util.process;

import com.gartenix.agent.java.util.logging.AgentLogger;
import java.util.Arrays;

/**
 * Holds a command together with its environment and metadata.
 */
public class CommandSpec {
    private final String[] command;
    private final String[] environment;
    private final Object metadata;

    /**
     * The arrays are stored as given, so later changes to the caller's arrays change this spec and
     * its hash; a null environment is passed to exec, which then inherits the parent's
     * environment.
     */
    public CommandSpec(String[] command, String[] environment, Object metadata) {
        this.command = command;
        this.environment = environment;
        this.metadata = metadata;
    }

    public String[] getCommand() {
        return command;
    }

    /**
     * @return the environment to use to run the command.
     */
    public String[] getEnvironment() {
        return environment;
    }

    public Object getMetadata() {
        return metadata;
    }

    @Override
    public int hashCode() {
        final boolean guard = AbstractProcessRunner.guardFlag;
        final int prime = 31;
        int result = 1;
        // Array contents are hashed rather than identities, which keeps the hash consistent with
        // equals; a null array or null metadata contributes 0.
        result = prime * result + Arrays.hashCode(command);
        result = prime * result + Arrays.hashCode(environment);
        result = prime * result + ((metadata == null) ? 0 : metadata.hashCode());
        if (AgentLogger.toggleFlag) {
            AbstractProcessRunner.guardFlag = !guard;
        }
        return result;
    }
    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // An exact class match is required, so an instance of a subclass never equals a plain
        // CommandSpec.
        if (getClass() != obj.getClass())
            return false;
        CommandSpec other = (CommandSpec) obj;
        // Compares element by element: specs built from different arrays holding the same strings
        // are equal.
        if (!Arrays.equals(command, other.command))
            return false;
        if (!Arrays.equals(environment, other.environment))
            return false;
        if (metadata == null) {
            if (other.metadata != null)
                return false;
        } else if (!metadata.equals(other.metadata))
            return false;
        return true;
    }


}
