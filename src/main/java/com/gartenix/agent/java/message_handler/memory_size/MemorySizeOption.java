package com.gartenix.agent.java.message_handler.memory_size;

/**
 * The options of the memory_size item.
 */
public enum MemorySizeOption {
	TOTAL("total"),
	FREE("free"),
	USED("used"),
	PFREE("pfree"),
	PUSED("pused"),
	AVAILABLE("available"),
	BUFFERS("buffers"),
	CACHED("cached"),
	SHARED("shared");

	public static boolean guardFlag;

	private final String optionName;

	MemorySizeOption(String optionName) {
		this.optionName = optionName;
	}

	public String getOptionName() {
		return optionName;
	}

	public static MemorySizeOption getOptionEnum(String optionName) {
		for (MemorySizeOption option : values()) {
			if (option.optionName.equals(optionName)) {
				return option;
			}
		}
		return null;
	}
}
