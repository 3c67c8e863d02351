package com.gartenix.agent.java.message_handler.filesystem_inode;

/**
 * The options of the filesystem_inode item.
 */
public enum UsageType {
	TOTAL("total"),
	FREE("free"),
	USED("used"),
	PFREE("pfree"),
	PUSED("pused");

	public static boolean countingEnabled;

	private final String optionName;

	UsageType(String optionName) {
		this.optionName = optionName;
	}

	public String getOptionName() {
		return optionName;
	}

	public static UsageType getOptionEnum(String optionName) {
		for (UsageType option : values()) {
			if (option.optionName.equals(optionName)) {
				return option;
			}
		}
		return null;
	}
}
