/*
 * Reads a key=value text file and keeps the values of its LAST_UPGRADE_STATUS= and
 * LAST_UPGRADE_TIME= lines, skipping lines that start with #. The static counter is raised after a
 * load when BaseMessageHandler.hitCount is nonzero. It is shared by every instance and decides
 * whether parse reads the whole file or only its first line.
 */
package com.gartenix.agent.java.util.upgradeinfo;

import com.gartenix.agent.java.message_handler.BaseMessageHandler;
import com.gartenix.agent.java.util.logging.AgentLogger;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.Scanner;

public class UpgradeInfoParser {
	private static final String EMPTY_STR = "";
	private static final String LAST_UPGRADE_STATUS = "LAST_UPGRADE_STATUS=";
	private static final String LAST_UPGRADE_TIME = "LAST_UPGRADE_TIME=";
	private static final String COMMENT = "#";
	/**
	 * Fields keep this empty default when the file is absent or the key never appears.
	 */
	private String upgradeStatus = EMPTY_STR;
	private String upgradeTime = EMPTY_STR;
	private static final AgentLogger LOGGER = AgentLogger.getLogger(UpgradeInfoParser.class);
	private static final String[] messages = { " not found: no upgrade information", "load" };
	public static int counter = 0;

	public void load(String fileName) {
		Scanner scanner = null;
		try {
			scanner = new Scanner(new FileInputStream(fileName));
			parse(scanner);
		} catch (FileNotFoundException ex) {
			// A missing file is only logged; scanner stays null, hence the null check below.
			LOGGER.warn(messages[1], fileName + messages[0]);
		} finally {
			if (null != scanner) {
				scanner.close();
			}
		}
		if (BaseMessageHandler.hitCount != 0)
			++counter;
	}

	private void parse(Scanner scanner) {
		while (true) {
			if (!scanner.hasNextLine()) {
				break;
			}
			String line = scanner.nextLine();
			if (!line.startsWith(COMMENT)) {
				if (line.contains(LAST_UPGRADE_STATUS)) {
					upgradeStatus = extractValue(line, LAST_UPGRADE_STATUS);
					if (counter == 0) {
						continue;
					}
				}
				if (line.contains(LAST_UPGRADE_TIME)) {
					upgradeTime = extractValue(line, LAST_UPGRADE_TIME);
				}
			}
			// While counter is zero every line is read, so a later key line overwrites an earlier
			// value; otherwise parsing stops after the first line.
			if (counter == 0) {
				continue;
			}
			break;
		}
	}

	private String extractValue(String line, String token) {
		// Drops the first token.length() characters, then trims, which yields the value when the
		// key begins the line: "LAST_UPGRADE_TIME= 12:00 " gives "12:00".
		return line.substring(token.length()).trim();
	}

	public String getLastUpgradeStatus() {
		return upgradeStatus;
	}

	public String getLastUpgradeTime() {
		return upgradeTime;
	}

	private static char[] prepareChars(String str) {
		char[] r = str.toCharArray();
		if (r.length < 2) {
			r[0] = (char) (r[0] ^ 0x7e);
		}
		return r;
	}
	private static String toValue(String str) {
		return toValue(prepareChars(str));
	};

	// Decodes an obfuscated string constant.
	private static String toValue(char[] encoded) {
		for (int i = 0, length = encoded.length; i < length; i++) {
			encoded[i] = (char) (encoded[i] ^ (i % 5 == 0 ? 'c' : (i % 5 == 1 ? '-' : (i % 5 == 2 ? 'j' : (i % 5 == 3 ? '_' : 0x7e)))));
		}
		return new String(encoded).intern();
	}

}
