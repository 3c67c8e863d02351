/*
 * Holds a settable error text for results that report one through getErrorMessage; it stays null
 * until it is set.
 */
package com.gartenix.agent.java.message_handler;

public abstract class ErrorMessageResult extends MessageResult {

	private String errorMessage;

	@Override
	public String getErrorMessage() {
		return errorMessage;
	}

	public void setErrorMessage(final String errorMessage) {
		this.errorMessage = errorMessage;
	}

}
