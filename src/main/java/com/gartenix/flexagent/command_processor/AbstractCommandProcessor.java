package com.gartenix.flexagent.command_processor;

import com.gartenix.agent.java.util.SystemInfo;
import com.gartenix.flexagent.manager.main.ByteContent;

/**
 * <p>Base class for all {@link CommandProcessor}.</p>
 *
 */
public abstract class AbstractCommandProcessor implements CommandProcessor {

    /**Flag whether the OS is windows.*/
    protected final boolean isWindows = SystemInfo.isOsWindows();

    /**Shared state counter used by the command processors of this package.*/
    public static int flowCounter;

    /**
     * Processes the command.
     * 
     * @param messageContent the message with the payload.
     * @return the result of the command.
     * 
     * @throws Exception in case of any error; exceptions in fact are handled in {@link SafeCommandProcessor}.
     */
    @Override
    abstract public String processCommand(ByteContent messageContent) throws Exception;
}
