package com.gartenix.agent.java.message_handler.mqseries_queue;

/**
 * The options of the mqseries_queue item.
 */
public enum MqSeriesQueueOption {
	CURDEPTH("curdepth"),
	MAXDEPTH("maxdepth"),
	IPPROCS("ipprocs"),
	OPPROCS("opprocs");

	public static boolean guardFlag;

	private final String optionName;

	MqSeriesQueueOption(String optionName) {
		this.optionName = optionName;
	}

	public String getOptionName() {
		return optionName;
	}

	public static MqSeriesQueueOption getOptionEnum(String optionName) {
		for (MqSeriesQueueOption option : values()) {
			if (option.optionName.equals(optionName)) {
				return option;
			}
		}
		return null;
	}
}
