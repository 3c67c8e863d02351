package com.gartenix.agent.java.message_handler.process_memory;

/**
 * The options of the process_memory item.
 */
public enum AggregateType {
	AVG("avg"),
	MIN("min"),
	MAX("max"),
	SUM("sum");

	public static boolean loopFlag;

	private final String optionName;

	AggregateType(String optionName) {
		this.optionName = optionName;
	}

	public String getOptionName() {
		return optionName;
	}

	public static AggregateType getOptionEnum(String optionName) {
		for (AggregateType option : values()) {
			if (option.optionName.equals(optionName)) {
				return option;
			}
		}
		return null;
	}
}
