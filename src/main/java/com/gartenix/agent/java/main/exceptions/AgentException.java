/*
 * Checked base exception for agent errors, extended by AgentStateException; each constructor hands
 * its message and cause to the matching Exception constructor.
 */
package com.gartenix.agent.java.main.exceptions;

/**
 * Base exception for agent exceptions.
 */
public class AgentException extends Exception {
	private static final long serialVersionUID = -4099816778660183150L;
	/**
	 * Static, so one flag is shared across the whole class rather than held per thrown exception;
	 * it starts as false.
	 */
	public static boolean stateFlag;

	public AgentException() {
		super();
	}

	public AgentException(String message) {
		super(message);

	}

	public AgentException(Throwable cause) {
		super(cause);
	}

	public AgentException(String message, Throwable cause) {
		super(message, cause);
	}

}
