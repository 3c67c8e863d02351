/*
 * Unchecked base exception for the agent, so callers need not declare or catch it.
 */
package com.gartenix.flexagent.exceptions;

public class FlexAgentException extends RuntimeException {
	private static final long serialVersionUID = 7824210740331633731L;

	public FlexAgentException(String string) {
		super(string);
	}

}
