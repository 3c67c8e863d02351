/*
 * Checked exception for failures during file interaction; it extends Exception directly, not
 * AgentException, so a catch of AgentException does not catch it.
 */
package com.gartenix.agent.java.main.exceptions;

/**
 * Use this if anything goes wrong with file interaction.
 */
public class AgentFileException extends Exception {
	private static final long serialVersionUID = 6901879566436305014L;

	public AgentFileException() {
		super();
	}

	public AgentFileException(String message) {
		super(message);
	}

	/**
	 * With only a cause given, the message becomes the cause's toString, as Throwable's
	 * constructor sets it.
	 */
	public AgentFileException(Throwable cause) {
		super(cause);
	}

	public AgentFileException(String message, Throwable cause) {
		super(message, cause);
	}

}
