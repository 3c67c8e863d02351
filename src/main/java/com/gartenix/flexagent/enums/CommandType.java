package com.gartenix.flexagent.enums;

import com.gartenix.flexagent.exceptions.PayloadException;

/**
 * The commands the manager answers; a request starts with the constant name.
 */
public enum CommandType {
	GET_CONFIGURATION, SAVE_CONFIGURATION, UPGRADE_INITIAL, UPGRADE_APPEND, UPGRADE_FINAL;

	public static CommandType fromString(String name) {
		for (CommandType type : values()) {
			if (type.name().equals(name)) {
				return type;
			}
		}
		throw new PayloadException("Unknown command: " + name);
	}
}
