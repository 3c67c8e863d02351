package com.gartenix.agent.java.enums;

/**
 * The kind of instance the cloud statistics mode runs on, from the FSEDITION file.
 */
public enum InstanceType {
	UNKNOWN("unknown"), SMONGO("smongo"), SWEB("sweb"), SAPP("sapp");

	private final String type;

	InstanceType(String type) {
		this.type = type;
	}

	public String getType() {
		return type;
	}
}
