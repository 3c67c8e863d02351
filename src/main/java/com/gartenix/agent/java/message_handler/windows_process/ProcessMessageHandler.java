/*
 * Checks the parameters of a process message and then refuses to process it. Parameter zero, the
 * process, is the only required one, and it must be a prefix of at least one instance of the
 * Windows PDH "Process" counter object. Missing attribute and type parameters are set to VMSIZE
 * and AVG, while supplied ones must resolve through ProcessAttribute or ProcessType. Even a fully
 * valid message reaches processValidatedMessage, which always throws AgentFileException with the
 * not-supported text.
 */
package com.gartenix.agent.java.message_handler.windows_process;

import com.gartenix.agent.java.main.exceptions.AgentException;
import com.gartenix.agent.java.main.exceptions.AgentFileException;
import com.gartenix.agent.java.message_handler.BaseMessageHandler;
import com.gartenix.agent.java.message_handler.api.Message;
import com.gartenix.agent.java.message_handler.api.MessageParameter;
import com.gartenix.agent.java.util.logging.AgentLogger;

import org.hyperic.sigar.win32.Pdh;
import org.hyperic.sigar.win32.Win32Exception;

public class ProcessMessageHandler extends BaseMessageHandler {

	private static final AgentLogger LOGGER = AgentLogger.getLogger(ProcessMessageHandler.class);

	public static final MessageParameter PROCESS_INDEX = MessageParameter.ZERO;
	public static final MessageParameter ATTRIBUTE_INDEX = MessageParameter.ONE;
	public static final MessageParameter TYPE_INDEX = MessageParameter.TWO;
	public static final MessageParameter USERNAME_INDEX = MessageParameter.THREE;

	private final ProcessAttribute DEFAULT_ATTRIBUTE = ProcessAttribute.VMSIZE;
	private final ProcessType DEFAULT_TYPE = ProcessType.AVG;

	/**
	 * Array positions matter: 0 and 1 begin the type and attribute errors, 2 is the log text, 3 is
	 * the PDH object name, 4 is the unsupported text, and 5 and 6 wrap an unmatched process name.
	 */
	private static final String [] messages = {
					"Invalid type: ",
					"Invalid attribute: ",
					"hasMatchingInstance",
					"Process",
					"windows_process is not supported",
					"No process matches parameter ",
					""
					};

	@Override
	protected void processValidatedMessage(final Message message)
			throws Exception {

		throw new AgentFileException(messages[4]);
	}

	@Override
	protected void onMissingParameter(final Message message, final MessageParameter messageParameter) {
		// Only attribute and type get defaults here; a missing process is left untouched, and
		// isRequired is what marks it as required.
		if (ATTRIBUTE_INDEX.equals(messageParameter)) {
			message.setMessageParameter(ATTRIBUTE_INDEX, DEFAULT_ATTRIBUTE.getOptionName());
		} else if (TYPE_INDEX.equals(messageParameter)) {
			message.setMessageParameter(TYPE_INDEX, DEFAULT_TYPE.getOptionName());
		}
	}

	@Override
	protected boolean isRequired(final MessageParameter messageParameter) {
		return PROCESS_INDEX.equals(messageParameter);
	}

	@Override
	protected void validateParameter(final MessageParameter messageParameter, final String value)
			throws AgentException {
		if (PROCESS_INDEX.equals(messageParameter)) {
			/** If we cannot find any processes with the given instance name,
			 * it's an error. */
			if (!hasMatchingInstance(value)) {
				// For example, the value "java" with no matching instance produces "No process
				// matches parameter java".
				throw new AgentException(messages[5] + value + messages[6]);
			}
		}
	}

	/**
	 * The match is by prefix, so "java" also matches an instance named "javaw". A Win32Exception
	 * from PDH is logged and treated as no match, so validation then rejects the process.
	 */
	private boolean hasMatchingInstance(final String processName) {

		boolean found = false;

		try {
			final String [] instances = Pdh.getInstances(messages[3]);
			for (final String instance : instances) {
				if (instance.startsWith(processName)) {
					found = true;
					break;
				}
			}

		} catch (final Win32Exception win32Exception) {
			LOGGER.warn(messages[2], win32Exception.getMessage());
		}

		return found;
	}

	@Override
	protected void handleParameterValue(final MessageParameter key, final String value)
			throws AgentException {
		// A null from getOptionEnum means the text names no option; keys other than attribute and
		// type pass without any check.
		if (ATTRIBUTE_INDEX.equals(key)) {
			if (null == ProcessAttribute.getOptionEnum(value)) {
				throw new AgentException(messages[1] + value);
			}
		} else if (TYPE_INDEX.equals(key)) {
			if (null == ProcessType.getOptionEnum(value)) {
				throw new AgentException(messages[0] + value);
			}
		}

	}

	private static char[] toXorChars(final String str) {
		final char[] xorChars = str.toCharArray();
		if (xorChars.length < 2) {
			xorChars[0] ^= 'e';
		}
		return xorChars;
	}

	// Decodes an encoded string constant with a five-character XOR key.
	private static String xorToString(final char[] xorChars) {
		for (int i = 0, n = xorChars.length ; i < n ; i++) {
			xorChars[i] ^= (char) ((i % 5) == 0 ?
					'r' : ((i % 5) == 1 ?
							'&' : ((i % 5) == 2 ?
									'6' : ((i % 5) == 3 ?
											'K' : 'e'))));
		}
		return new String(xorChars).intern();
	}
}
