package com.gartenix.agent.java.main.exceptions;

/**
 * The AgentStateException is to be thrown when something is wrong with the current state of the agent.
 */
public class AgentStateException extends AgentException {
	private static final long serialVersionUID = -7639960273484914960L;

	public AgentStateException() {
		super();
	}

	public AgentStateException(String message) {
		super(message);
	}

	public AgentStateException(Throwable cause) {
		super(cause);
	}

	public AgentStateException(String message, Throwable cause) {
		super(message, cause);
	}

}
