/*
 * Contract for processing one Message, which may throw any Exception.
 */
package com.gartenix.agent.java.message_handler.api;

public interface MessageProcessor {

	public void handleMessage(Message message) throws Exception; 
}
