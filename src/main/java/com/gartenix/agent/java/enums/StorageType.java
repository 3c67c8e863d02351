package com.gartenix.agent.java.enums;

/**
 * The kinds of storage a file system sits on.
 */
public enum StorageType implements Named {
	COMPACT_DISC("cdrom"), FIXED_DISK("fixed"), NETWORK_DISK("network"), OTHER("other"), RAM_DISK("ram");

	private final String name;

	StorageType(String name) {
		this.name = name;
	}

	@Override
	public String getName() {
		return name;
	}
}
