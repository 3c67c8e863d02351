package com.gartenix.agent.java.message_handler.windows_process;

/**
 * The options of the windows_process (type parameter) item.
 */
public enum ProcessType {
	AVG("avg"),
	MIN("min"),
	MAX("max"),
	SUM("sum");

	private final String optionName;

	ProcessType(String optionName) {
		this.optionName = optionName;
	}

	public String getOptionName() {
		return optionName;
	}

	public static ProcessType getOptionEnum(String optionName) {
		for (ProcessType option : values()) {
			if (option.optionName.equals(optionName)) {
				return option;
			}
		}
		return null;
	}
}
