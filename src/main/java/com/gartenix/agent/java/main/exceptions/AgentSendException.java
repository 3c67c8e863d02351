package com.gartenix.agent.java.main.exceptions;

/**
 * The AgentSendException is used when the agent tried to send information back to the server
 * but was unable to complete the action successfully.
 */
public class AgentSendException extends Exception {
	private static final long serialVersionUID = -2719739419425495758L;

	public AgentSendException() {
		super();
	}

	public AgentSendException(String message) {
		super(message);
	}

	public AgentSendException(Throwable cause) {
		super(cause);
	}

	public AgentSendException(String message, Throwable cause) {
		super(message, cause);
	}

}
