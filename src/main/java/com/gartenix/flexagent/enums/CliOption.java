package com.gartenix.flexagent.enums;

/**
 * The command line options of the FlexAgent manager.
 */
public enum CliOption {
	CONFIG("c", "config", true, "the configuration file; starts the manager"),
	HELP("h", "help", false, "prints this help"),
	VERSION("v", "version", false, "prints the version and build");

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
