package com.gartenix.agent.java.message_handler.cpu_utilization;

/**
 * The options of the cpu_utilization (state parameter) item.
 */
public enum CpuStatesOption {
	IDLE("idle", CpuState.IDLE),
	NICE("nice", CpuState.NICE),
	USER("user", CpuState.USER),
	WAIT("wait", CpuState.WAIT),
	SYSTEM("system", CpuState.SYSTEM);

	private final String optionName;
	private final CpuState cpuState;

	CpuStatesOption(String optionName, CpuState cpuState) {
		this.optionName = optionName;
		this.cpuState = cpuState;
	}

	public String getOptionName() {
		return optionName;
	}

	public CpuState getCpuStatesEnum() {
		return cpuState;
	}

	public static CpuStatesOption getOptionEnum(String optionName) {
		for (CpuStatesOption option : values()) {
			if (option.optionName.equals(optionName)) {
				return option;
			}
		}
		return null;
	}
}
