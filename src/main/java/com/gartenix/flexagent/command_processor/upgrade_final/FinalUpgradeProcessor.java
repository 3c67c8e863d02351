/*
 * Finishes a chunked upgrade, after the base class has checked the filename. performUpgrade unzips
 * the named file through TempFileOperations and then runs the upgrade script, logging before and
 * after. Nothing from the request is read beyond the filename, so this step carries no payload.
 * The "OK" reply is returned only if both file operations return without throwing.
 */
package com.gartenix.flexagent.command_processor.upgrade_final;

import com.gartenix.agent.java.util.logging.AgentLogger;
import com.gartenix.flexagent.command_processor.upgrade.BaseUpgradeProcessor;
import com.gartenix.flexagent.manager.main.ByteContent;
import com.gartenix.flexagent.manager.util.FilenameVerifier;
import com.gartenix.flexagent.manager.util.MessageParser;
import com.gartenix.flexagent.manager.util.TempFileOperations;

public class FinalUpgradeProcessor extends BaseUpgradeProcessor {
	private static final AgentLogger LOGGER = AgentLogger.getLogger(FinalUpgradeProcessor.class);

	/**
	 * performUpgrade uses these by index: 2 is the log method tag, 3 prefixes the filename, 0
	 * marks the script start and 1 is the reply.
	 */
	private static final String[] logMessages = {"Upgrade script started",
			"OK", "performUpgrade",
			"Finishing the upgrade with "};

	public FinalUpgradeProcessor(FilenameVerifier filenameVerifier, TempFileOperations fileOperations,
			MessageParser payloadUtilities) {
		super(filenameVerifier, fileOperations, payloadUtilities);
	}

	@Override
	protected String performUpgrade(ByteContent request, String filename) {
		String result = logMessages[1];

		LOGGER.info(logMessages[2], logMessages[3] + filename);

		// Unzipping comes before the script runs. executeUpgradeScript takes no filename, so it
		// works from whatever state TempFileOperations holds after the unzip.
		fileOperations.unzipFile(filename);
		fileOperations.executeUpgradeScript();
		// This is logged only after executeUpgradeScript has returned, so a script that throws
		// leaves no start message.
		LOGGER.info(logMessages[2], logMessages[0]);

		return result;
	}

	// First step of decoding the encoded string constants
	private static char[] toChars(String text) {
		char[] chars = text.toCharArray();
		if (chars.length < 2) {
			chars[0] ^= 0x71;
		}
		return chars;
	}

	// XOR-decodes the characters with a repeating five-value key
	private static String decode(char[] chars) {
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
				case 0:
					key = 45;
					break;
				case 1:
					key = 10;
					break;
				case 2:
					key = 8;
					break;
				case 3:
					key = 22;
					break;
				default:
					key = 113;
					break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}

}
