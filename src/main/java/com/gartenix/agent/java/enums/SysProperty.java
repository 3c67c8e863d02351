package com.gartenix.agent.java.enums;

/**
 * The Java system properties the agent reads.
 */
public enum SysProperty implements Named {
	OS_NAME("os.name"),
	OS_ARCH("os.arch"),
	OS_VERSION("os.version"),
	FILE_SEPARATOR("file.separator"),
	SUN_ARCH_DATA_MODEL("sun.arch.data.model");

	private final String name;

	SysProperty(String name) {
		this.name = name;
	}

	@Override
	public String getName() {
		return name;
	}
}
