package com.gartenix.agent.java.message_handler.filesystem_device_read;

/**
 * The units of the filesystem_device_read and filesystem_device_write items.
 */
public enum IoUnit {
	SECTORS("sectors"),
	OPERATIONS("operations"),
	BYTES("bytes");

	public static boolean countInvocations;
	public static int invocationCount;

	private final String optionName;

	IoUnit(String optionName) {
		this.optionName = optionName;
	}

	public String getOptionName() {
		return optionName;
	}

	public static IoUnit getOptionEnum(String optionName) {
		for (IoUnit option : values()) {
			if (option.optionName.equals(optionName)) {
				return option;
			}
		}
		return null;
	}
}
