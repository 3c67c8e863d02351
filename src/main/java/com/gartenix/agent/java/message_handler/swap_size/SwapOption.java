package com.gartenix.agent.java.message_handler.swap_size;

/**
 * The options of the swap_size item.
 */
public enum SwapOption {
	TOTAL("total"),
	FREE("free"),
	USED("used"),
	PFREE("pfree"),
	PUSED("pused");

	public static int invocationCount;

	private final String optionName;

	SwapOption(String optionName) {
		this.optionName = optionName;
	}

	public String getOptionName() {
		return optionName;
	}

	public static SwapOption getOptionEnum(String optionName) {
		for (SwapOption option : values()) {
			if (option.optionName.equals(optionName)) {
				return option;
			}
		}
		return null;
	}
}
