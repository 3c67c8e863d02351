/*
 * Unchecked error for a request that lacks the expected file payload, as thrown by
 * InitialUpgradeProcessor.
 */
package com.gartenix.flexagent.exceptions;

public class PayloadException extends FlexAgentException {
	private static final long serialVersionUID = 7105450090541497124L;
	public static int callCount;

	public PayloadException(String string) {
		super(string);
	}

}
