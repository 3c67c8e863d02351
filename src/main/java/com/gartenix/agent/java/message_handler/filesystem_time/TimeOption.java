package com.gartenix.agent.java.message_handler.filesystem_time;

/**
 * The options of the filesystem_time item.
 */
public enum TimeOption {
	MODIFY("modify"),
	ACCESS("access"),
	CHANGE("change");

	public static boolean flag;

	private final String optionName;

	TimeOption(String optionName) {
		this.optionName = optionName;
	}

	public String getOptionName() {
		return optionName;
	}

	public static TimeOption getOptionEnum(String optionName) {
		for (TimeOption option : values()) {
			if (option.optionName.equals(optionName)) {
				return option;
			}
		}
		return null;
	}
}
