package com.gartenix.agent.java.message_handler;

/**
 * Shared state of the item handlers.
 */
public class MessageHandler {
	public static int flowFlag;
}
