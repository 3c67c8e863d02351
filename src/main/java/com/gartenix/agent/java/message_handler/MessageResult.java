/*
 * Defines the read side of a handler's result: an iteration pair of methods plus an error text.
 */
package com.gartenix.agent.java.message_handler;

public abstract class MessageResult {

	public abstract boolean hasMoreResults();

	public abstract String getMessageResult();

	public abstract String getErrorMessage();
}
