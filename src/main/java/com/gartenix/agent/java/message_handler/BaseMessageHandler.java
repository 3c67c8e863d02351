/*
 * Runs incoming messages through a fixed three-stage pipeline: a missing-parameter pass, a
 * validation pass, then the subclass's processValidatedMessage. Both passes walk every
 * MessageParameter constant in declaration order. Subclasses steer the passes through hooks:
 * onMissingParameter, isRequired, validateParameter and handleParameterValue. The first pass runs
 * before validation, so any value a hook stores on the message is seen by the validation pass.
 */
package com.gartenix.agent.java.message_handler;

import java.util.Map;

import com.gartenix.agent.java.main.exceptions.AgentException;
import com.gartenix.agent.java.main.exceptions.AgentStateException;
import com.gartenix.agent.java.message_handler.api.Message;
import com.gartenix.agent.java.message_handler.api.MessageParameter;
import com.gartenix.agent.java.message_handler.api.MessageProcessor;

public abstract class BaseMessageHandler implements MessageProcessor {

	public static int hitCount;
	public static int count;
	public static int stateCounter;

	/**
	 * These are pieces of the validation error text: index 1 is the prefix and index 0 is the
	 * suffix.
	 */
	private final static String[] messageTexts = new String[] { " is missing", "Parameter " };

	@Override
	public void handleMessage(final Message message) throws Exception {
		// The order is fixed: missing-parameter hooks run first, then validation, and processing
		// happens only if validation threw nothing.
		checkMissingParameters(message);
		validateParameters(message);
		processValidatedMessage(message);
	}

	/**
	 * Processes the message after its parameters have been checked and
	 * validated.
	 * 
	 * @param message
	 * @throws Exception
	 */
	protected abstract void processValidatedMessage(Message message) throws Exception;

	/**
	 * Called once for each parameter whose value is null or empty during the first pass. By
	 * default it does nothing.
	 */
	protected void onMissingParameter(final Message message, final MessageParameter parameter) {
	}

	/*
	 * Override this method to return true in case the parameter should always
	 * be set
	 */
	protected boolean isRequired(final MessageParameter parameter) {
		return false;
	}

	/*
	 * Validates a required parameter; fails when it has no value
	 */
	protected void validateParameter(final MessageParameter parameter, final String value) throws AgentException {
		if (!hasValue(value)) {
			// The parameter is identified by ordinal, not by name, so the constant at ordinal 3
			// produces "Parameter 3 is missing".
			throw new AgentStateException(messageTexts[1] + parameter.ordinal() + messageTexts[0]);
		}
	}

	private void checkMissingParameters(final Message message) {
		final Map<MessageParameter, String> messageParameters = message.getMessageParameters();
		final MessageParameter[] values = MessageParameter.values();
		for (MessageParameter messageParameter : values) {

			final String parameterValue = messageParameters.get(messageParameter);
			if (!hasValue(parameterValue)) {
				onMissingParameter(message, messageParameter);
			}
		}
	}

	private void validateParameters(final Message message) throws AgentException {
		final MessageParameter[] values = MessageParameter.values();
		for (MessageParameter messageParameter : values) {
			final String parameterValue = message.getMessageParameter(messageParameter);
			boolean required = isRequired(messageParameter);
			if (required) {
				// An empty required value is rejected here with an exception that carries no
				// message. A non-empty one still goes through validateParameter, which an override
				// can make stricter.
				if (parameterValue.isEmpty()) {
					throw new AgentStateException();
				}
				validateParameter(messageParameter, parameterValue);
			} else if (hasValue(parameterValue)) {
				handleParameterValue(messageParameter, parameterValue);
			}

		}
	}

	private boolean hasValue(final String parameterValue) {
		return null != parameterValue && parameterValue.length() > 0;
	}

	protected void handleParameterValue(final MessageParameter messageParameter, final String parameterValue) throws AgentException {

	}

	// -- STRING obfuscation ---//
	private static char[] toXorChars(final String s) {
		char[] chars = s.toCharArray();
		if (chars.length < 2) {
			chars[0] ^= 0x60;
		}
		return chars;
	}

	private static String xorToString(char[] chars) {
		final int[] xorKeys = { 0x12, 0x29, 0x58, 0x51, 0x60 };
		final int length = chars.length;
		for (int i = 0; i < length; i++) {
			char c = chars[i];
			chars[i] = (char) (c ^ xorKeys[i % 5]);
		}
		return new String(chars).intern();
	}

}
