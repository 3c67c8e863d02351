package com.gartenix.agent.java.message_handler.filesystem_size;

/**
 * The options of the filesystem_size item.
 */
public enum SizeOption {
	TOTAL("total"),
	FREE("free"),
	USED("used"),
	PFREE("pfree"),
	PUSED("pused");

	public static int flag;

	private final String optionName;

	SizeOption(String optionName) {
		this.optionName = optionName;
	}

	public String getOptionName() {
		return optionName;
	}

	public static SizeOption getOptionEnum(String optionName) {
		for (SizeOption option : values()) {
			if (option.optionName.equals(optionName)) {
				return option;
			}
		}
		return null;
	}
}
