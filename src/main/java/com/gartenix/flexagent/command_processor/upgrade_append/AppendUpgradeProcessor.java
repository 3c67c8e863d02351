/*
 * Handles a middle step of a chunked upgrade upload, after the base class has checked the
 * filename. performUpgrade extracts the file payload from the request and appends it to the named
 * file through TempFileOperations, logging the request size before and a completion note after. It
 * returns the fixed "OK" reply. Unlike the initial step, it neither clears the temp directory nor
 * checks the payload, so chunks build up in the order the requests arrive.
 */
package com.gartenix.flexagent.command_processor.upgrade_append;

import com.gartenix.agent.java.util.logging.AgentLogger;
import com.gartenix.flexagent.command_processor.upgrade.BaseUpgradeProcessor;
import com.gartenix.flexagent.manager.main.ByteContent;
import com.gartenix.flexagent.manager.util.FilenameVerifier;
import com.gartenix.flexagent.manager.util.MessageParser;
import com.gartenix.flexagent.manager.util.TempFileOperations;

public class AppendUpgradeProcessor extends BaseUpgradeProcessor {
	private static final AgentLogger LOGGER = AgentLogger.getLogger(AppendUpgradeProcessor.class);

	/**
	 * performUpgrade picks entries by index: 0 is the log method tag, 3 and 2 frame the size
	 * message, 1 marks completion and 4 is the reply. Reordering the array changes the output.
	 */
	private static final String[] logMessages = {"performUpgrade", "Upgrade chunk appended",
			" bytes to ", "Appending a request of ",
			"OK"};

	public AppendUpgradeProcessor(FilenameVerifier filenameVerifier, TempFileOperations fileOperations,
			MessageParser payloadUtilities) {
		super(filenameVerifier, fileOperations, payloadUtilities);
	}

	@Override
	protected String performUpgrade(ByteContent request, String filename) {
		// The logged size is the byte length of the whole request, not of the extracted payload.
		LOGGER.info(logMessages[0], (logMessages[3] + request.getAsBytes().length + logMessages[2] + filename));
		String result = logMessages[4];
		// The payload goes to appendFile unchecked, so what a null payload does depends on
		// TempFileOperations.
		byte[] payload = payloadUtilities.findFilePayloadIn(request);
		fileOperations.appendFile(filename, payload);
		LOGGER.info(logMessages[0], logMessages[1]);
		return result;
	}

	// First step of decoding the encoded string constants
	private static char[] toChars(String text) {
		char[] chars = text.toCharArray();
		if (chars.length < 2) {
			chars[0] ^= 0x44;
		}
		return chars;
	}

	// XOR-decodes the characters with a repeating five-value key
	private static String decode(char[] chars) {
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
				case 0:
					key = 52;
					break;
				case 1:
					key = 87;
					break;
				case 2:
					key = 22;
					break;
				case 3:
					key = 22;
					break;
				default:
					key = 68;
					break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}

}
