package com.gartenix.agent.java.message_handler.network;

/**
 * The options of the network_interface_* items item.
 */
public enum NetInterfaceOption {
	BYTES("bytes"),
	PACKETS("packets"),
	ERRORS("errors"),
	DROPPED("dropped");

	private final String optionName;

	NetInterfaceOption(String optionName) {
		this.optionName = optionName;
	}

	public String getOptionName() {
		return optionName;
	}

	public static NetInterfaceOption getOption(String optionName) {
		for (NetInterfaceOption option : values()) {
			if (option.optionName.equals(optionName)) {
				return option;
			}
		}
		return null;
	}
}
