/*
 * Contract for turning a raw request string into a Message.
 */
package com.gartenix.agent.java.message_handler.api;

public interface MessageParser {
	
	public Message parseMessage( String message ); 
	
}
