package com.gartenix.flexagent.command_processor;

import com.gartenix.flexagent.manager.main.ByteContent;

/**
 * <p>Interface of classes which process the received command.</p>
 * 
 */
public interface CommandProcessor {

	/**Command processor processes the command in message.*/
	String processCommand(ByteContent message) throws Exception;
}
