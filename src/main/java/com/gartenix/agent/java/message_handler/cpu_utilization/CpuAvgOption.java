package com.gartenix.agent.java.message_handler.cpu_utilization;

/**
 * The options of the cpu_utilization (average parameter) item.
 */
public enum CpuAvgOption {
	AVG1("avg1", CpuAverageWindow.AVG1),
	AVG5("avg5", CpuAverageWindow.AVG5),
	AVG15("avg15", CpuAverageWindow.AVG15);

	private final String optionName;
	private final CpuAverageWindow window;

	CpuAvgOption(String optionName, CpuAverageWindow window) {
		this.optionName = optionName;
		this.window = window;
	}

	public String getOptionName() {
		return optionName;
	}

	public CpuAverageWindow getCpuAvgTypesEnum() {
		return window;
	}

	public static CpuAvgOption getOptionEnum(String optionName) {
		for (CpuAvgOption option : values()) {
			if (option.optionName.equals(optionName)) {
				return option;
			}
		}
		return null;
	}
}
