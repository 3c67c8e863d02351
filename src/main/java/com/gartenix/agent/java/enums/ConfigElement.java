package com.gartenix.agent.java.enums;

/**
 * The element names and the markup pieces of the XML configuration file.
 */
public enum ConfigElement {
	ROOT_ELEMENT("configuration"),
	GENERAL_PROPERTIES_ELEMENT("general_properties"),
	ALIASES_ELEMENT("aliases"),
	USERPARAMETERS_ELEMENT("userparameters"),
	PERFCOUNTERS_ELEMENT("perfcounters"),
	ATTRIBUTEPARAMETERS_ELEMENT("attributeparameters"),
	PROP_ELEMENT("prop"),
	KEY_ELEMENT("key"),
	VALUE_ELEMENT("value"),
	DESCRIPTION_ELEMENT("description"),
	FLAGS_ELEMENT("flags"),
	OPEN_BRACKET("<"),
	CLOSE_BRACKET(">"),
	BACKSLASH("/"),
	TAB_SPACE("\t"),
	NEWLINE("\n");

	private final String text;

	ConfigElement(String text) {
		this.text = text;
	}

	@Override
	public String toString() {
		return text;
	}
}
