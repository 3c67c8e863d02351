package com.gartenix.agent.java.message_handler.system_load;

/**
 * The options of the system_load item.
 */
public enum LoadOption {
	AVG1("avg1"),
	AVG5("avg5"),
	AVG15("avg15");

	public static boolean invocationCountingEnabled;

	private final String optionName;

	LoadOption(String optionName) {
		this.optionName = optionName;
	}

	public String getOptionName() {
		return optionName;
	}

	public static LoadOption getOptionEnum(String optionName) {
		for (LoadOption option : values()) {
			if (option.optionName.equals(optionName)) {
				return option;
			}
		}
		return null;
	}
}
