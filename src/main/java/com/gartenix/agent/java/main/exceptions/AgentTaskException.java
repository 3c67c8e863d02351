package com.gartenix.agent.java.main.exceptions;

/**
 * The AgentTaskException is to be thrown when a task fails to execute to completion.
 */
public class AgentTaskException extends Exception {
	private static final long serialVersionUID = -8825000553587241250L;

	public AgentTaskException() {
		super();
	}

	public AgentTaskException(String message) {
		super(message);
	}

	public AgentTaskException(Throwable cause) {
		super(cause);
	}

	public AgentTaskException(String message, Throwable cause) {
		super(message, cause);
	}

}
