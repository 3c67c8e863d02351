package com.gartenix.flexagent.command_processor.factory;

import com.gartenix.flexagent.command_processor.CommandProcessor;
import com.gartenix.flexagent.enums.CommandType;

/**
 * <p>Interface for command processor factories.</p>
 * 
 */
public interface CommandProcessorFactory {

    /**
     * Returns the command processor for the given command type.
     * 
     * @param command the command for which the command processor should be returned.
     * @return the command processor.
     */
    CommandProcessor getCommandProcessorFor(CommandType command);
}
