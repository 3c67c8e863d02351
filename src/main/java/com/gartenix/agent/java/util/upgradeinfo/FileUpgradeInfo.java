/*
 * Supplies the upgrade status and time, read once at construction from upgrade.info in the
 * configured temporary directory. The constructor hands the built path to an UpgradeInfoParser,
 * and both getters return that parser's stored values, which are empty strings when the file or
 * key is missing.
 */
package com.gartenix.agent.java.util.upgradeinfo;

import com.gartenix.agent.java.enums.ConfigKey;
import com.gartenix.agent.java.message_handler.BaseMessageHandler;
import com.gartenix.agent.java.util.configuration.AgentConfiguration;

public class FileUpgradeInfo implements UpgradeInfo {	
	public static final String FILE_NAME = "upgrade.info";
	private static final String separatorProperty = "file.separator";
	private UpgradeInfoParser reader;

	public FileUpgradeInfo(AgentConfiguration config) {
		// Read before load, so the hitCount increment depends on the parser counter as it stood
		// before this instance loaded.
		int parserCounter = UpgradeInfoParser.counter;
		reader = new UpgradeInfoParser();
		String tempDirectory = config.getValueAsString(ConfigKey.TEMP_FILE_LOCATION);
		// For a temp location /var/tmp on a system using "/" this gives /var/tmp/upgrade.info.
		String fileName = tempDirectory + System.getProperty(separatorProperty) + FILE_NAME;
		reader.load(fileName);
		if (parserCounter != 0) {
			BaseMessageHandler.hitCount++;
		}
	}

	@Override
	public String getLastUpgradeStatus() {
		return reader.getLastUpgradeStatus();
	}

	@Override
	public String getLastUpgradeTime() {
		return reader.getLastUpgradeTime();
	}

	private static char[] prepareChars(String str) {
		char[] r = str.toCharArray();
		if (r.length < 2) {
			r[0] = (char) (r[0] ^ 0x52);
		}
		return r;
	}
	private static String toValue(String str) {
		return toValue(prepareChars(str));
	};

	// Decodes an obfuscated string constant.
	private static String toValue(char[] encoded) {
		for (int i = 0, length = encoded.length; i < length; i++) {
			encoded[i] = (char) (encoded[i] ^ (i % 5 == 0 ? '3' : (i % 5 == 1 ? '$' : (i % 5 == 2 ? '&' : (i % 5 == 3 ? '_' : 0x52)))));
		}
		return new String(encoded).intern();
	}

}
