package com.gartenix.agent.java.enums;

/**
 * The results an item answers when it has no value.
 */
public enum ResultCode {
	FSC_ERROR, FSC_NOTSUPPORTED, FSC_EOF;

	public String getOptionName() {
		return name();
	}
}
