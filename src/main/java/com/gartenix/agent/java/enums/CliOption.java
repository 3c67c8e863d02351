package com.gartenix.agent.java.enums;

/**
 * The command line options of the agent.
 */
public enum CliOption {
	CONFIG("c", "config", true, "the configuration file; starts the agent"),
	HELP("h", "help", false, "prints this help"),
	TEST("t", "test", true, "prints the value of the given item"),
	UPDATE("u", "update", true, "updates the configuration: \"KEY=VALUE;KEY=VALUE\""),
	VERSION("v", "version", false, "prints the version and build tag"),
	STRATIS("s", "stratis", true, "the configuration file; starts the cloud statistics mode");

	private final String shortOption;
	private final String longOption;
	private final boolean arguments;
	private final String helpText;

	CliOption(String shortOption, String longOption, boolean arguments, String helpText) {
		this.shortOption = shortOption;
		this.longOption = longOption;
		this.arguments = arguments;
		this.helpText = helpText;
	}

	public String getShortOption() {
		return shortOption;
	}

	public String getLongOption() {
		return longOption;
	}

	public boolean hasArguments() {
		return arguments;
	}

	public String getHelpText() {
		return helpText;
	}
}
