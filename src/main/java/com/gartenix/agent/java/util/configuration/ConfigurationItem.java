package com.gartenix.agent.java.util.configuration;

/**
 * One property of the configuration file: key, value, description and flags.
 */
public class ConfigurationItem {
	private String key;
	private String value;
	private String description;
	private int flags;

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public int getFlags() {
		return flags;
	}

	public void setFlags(int flags) {
		this.flags = flags;
	}
}
