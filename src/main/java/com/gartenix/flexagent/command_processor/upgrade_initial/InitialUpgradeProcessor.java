/*
 * Starts a chunked upgrade upload, after the base class has checked the filename. performUpgrade
 * extracts the file payload, clears the temporary directory and writes the payload as the start of
 * the named file through TempFileOperations. It is the only upgrade step shown that clears the
 * temp directory or rejects a missing payload. A missing payload raises PayloadException;
 * otherwise the fixed "OK" reply is returned.
 */
package com.gartenix.flexagent.command_processor.upgrade_initial;

import com.gartenix.agent.java.util.logging.AgentLogger;
import com.gartenix.flexagent.command_processor.upgrade.BaseUpgradeProcessor;
import com.gartenix.flexagent.exceptions.PayloadException;
import com.gartenix.flexagent.manager.main.ByteContent;
import com.gartenix.flexagent.manager.util.FilenameVerifier;
import com.gartenix.flexagent.manager.util.MessageParser;
import com.gartenix.flexagent.manager.util.TempFileOperations;

public class InitialUpgradeProcessor extends BaseUpgradeProcessor {
	private static final AgentLogger LOGGER = AgentLogger.getLogger(InitialUpgradeProcessor.class);
	/**
	 * performUpgrade uses these by index: 4 tags each log call, 3, 2 and 0 frame the start
	 * message, 6 marks the written chunk, 1 is the exception text and 5 is the reply.
	 */
	private static final String[] logMessages = {" bytes",
			"No file payload in the request", ", request size ",
			"Upgrade started with ", "performUpgrade",
			"OK",
			"First upgrade chunk written"};

	public InitialUpgradeProcessor(FilenameVerifier filenameVerifier, TempFileOperations fileOperations,
			MessageParser payloadUtilities) {
		super(filenameVerifier, fileOperations, payloadUtilities);
	}

	@Override
	protected String performUpgrade(ByteContent request, String filename) {
		String result = logMessages[5];
		// Example: for filename a.zip and a 1200-byte request the message reads "Upgrade started
		// with a.zip, request size 1200 bytes".
		LOGGER.info(logMessages[4], (logMessages[3] + filename + logMessages[2] + request.getAsBytes().length
				+ logMessages[0]));
		byte[] payload = payloadUtilities.findFilePayloadIn(request);
		// The payload is checked before anything is touched, so a request without one leaves the
		// temp directory as it was.
		if (null != payload) {
			// Cleaning comes before startFile so that leftovers from an earlier, unfinished
			// upgrade are removed before the new file begins.
			fileOperations.cleanTempDirectory();
			fileOperations.startFile(filename, payload);
			LOGGER.info(logMessages[4], logMessages[6]);
		} else {
			// PayloadException is unchecked, so it propagates out through processCommand to its
			// caller.
			throw new PayloadException(logMessages[1]);
		}
		return result;
	}

	// First step of decoding the encoded string constants
	private static char[] toChars(String text) {
		char[] chars = text.toCharArray();
		if (chars.length < 2) {
			chars[0] ^= 0x20;
		}
		return chars;
	}

	// XOR-decodes the characters with a repeating five-value key
	private static String decode(char[] chars) {
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
				case 0:
					key = 100;
					break;
				case 1:
					key = 30;
					break;
				case 2:
					key = 27;
					break;
				case 3:
					key = 24;
					break;
				default:
					key = 32;
					break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}
}
