package com.gartenix.agent.java.enums;

/**
 * The options of the number_processes (state parameter) item.
 */
public enum ProcessStateOption {
	ALL("all", null),
	RUN("run", 'R'),
	SLEEP("sleep", 'S'),
	ZOMB("zomb", 'Z');

	private final String optionName;
	private final Character procState;

	ProcessStateOption(String optionName, Character procState) {
		this.optionName = optionName;
		this.procState = procState;
	}

	public String getOptionName() {
		return optionName;
	}

	/**
	 * The Sigar process state this option selects; null for all.
	 */
	public Character getProcState() {
		return procState;
	}

	public static ProcessStateOption getOptionEnum(String optionName) {
		for (ProcessStateOption option : values()) {
			if (option.optionName.equals(optionName)) {
				return option;
			}
		}
		return null;
	}
}
