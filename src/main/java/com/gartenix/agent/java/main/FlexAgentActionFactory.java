/*
 * Chooses which agent action to run from the parsed command line, falling back to printing help.
 * getAction checks options in a fixed order (help, test, update, version, stratis, then the
 * default server mode). The test, stratis and server actions are built only when the
 * java.library.path system property and the matching option value are both non-empty; otherwise
 * the help action remains. Each chosen action gets its own new reader, initializer and validator
 * objects.
 */
package com.gartenix.agent.java.main;

import com.gartenix.agent.java.enums.CliOption;
import com.gartenix.agent.java.util.configuration.ConfigDefaultsInitializer;
import com.gartenix.agent.java.util.configuration.ConfigValidator;
import com.gartenix.agent.java.util.configuration.ExtendedDefaultConfiguration;
import com.gartenix.agent.java.util.configuration.ConfigReader;
import com.gartenix.agent.java.util.configuration.FileConfigReader;
import com.gartenix.agent.java.util.configuration.FilePathValidator;

import org.apache.commons.cli.CommandLine;

public class FlexAgentActionFactory {
	
	private static final String systemPropertyKey = "java.library.path";

	/**
	 * This method parses the command line options and determines what action to take
	 * 
	 * @param commandLine
	 *            Apache's commons CLI
	 */
	public static IFlexAgentServerAction getAction(CommandLine commandLine) {
		// Default result: it stays whenever a later check fails, so a missing property or empty
		// option value yields help rather than null.
		IFlexAgentServerAction action = new PrintHelpAction();

		// Help beats every other option, and the else-if order decides ties, e.g. passing both
		// update and version gives the update action.
		if (!commandLine.hasOption(CliOption.HELP.getShortOption())) {
			if (commandLine.hasOption(CliOption.TEST.getShortOption())) {
				if (isPropertySet() && hasConfigOption(commandLine)) {
					action = new TestAgentAction(new ConfigReader(), new ConfigDefaultsInitializer(), new ConfigValidator());
				}
			} else if (commandLine.hasOption(CliOption.UPDATE.getShortOption())) {
				action = new ConfigUpdateAction(new ConfigReader(), new ConfigDefaultsInitializer(),
						new ConfigValidator());
			} else if (commandLine.hasOption(CliOption.VERSION.getShortOption())) {
				action = new VersionAction();
			} else if (commandLine.hasOption(CliOption.STRATIS.getShortOption())) {
				// Stratis mode uses the file reader, extended defaults and path validator rather
				// than the trio used by the test and server modes.
				if (isPropertySet() && hasStratisOption(commandLine)) {
					action = new AgentStartAction(new FileConfigReader(),
							new ExtendedDefaultConfiguration(), new FilePathValidator());
				}
			} else {
				// No mode option was given, so the server runs, but only with a non-empty config
				// option value.
				if (isPropertySet() && hasConfigOption(commandLine)) {
					action = new ServerAgentAction(new ConfigReader(), new ConfigDefaultsInitializer(),
							new ConfigValidator());
				}
			}
		}
		
		return action;
	}

	/**
	 * True only for a non-null, non-empty value, so a property set to "" counts as unset.
	 */
	private static boolean isPropertySet() {
		boolean propertySet = false;
		String property = System.getProperty(systemPropertyKey);
		if (null != property && property.length() > 0) {
			propertySet = true;
		}

		return propertySet;
	}

	/**
	 * Commons CLI returns null for an absent option, so absent and empty values both give false.
	 */
	private static boolean hasConfigOption(CommandLine commandLine) {
		boolean hasConfig = false;
		String optionValue = commandLine.getOptionValue(CliOption.CONFIG.getShortOption());
		if (null != optionValue && optionValue.length() > 0) {
			hasConfig = true;
		}

		return hasConfig;
	}

	private static boolean hasStratisOption(CommandLine commandLine) {
		boolean hasOption = false;
		String optionValue = commandLine.getOptionValue(CliOption.STRATIS.getShortOption());
		if (null != optionValue && optionValue.length() > 0) {
			hasOption = true;
		}

		return hasOption;
	}

	// Decoding helpers for the obfuscated string constants of this class.
	private static char[] toXorChars(String s) {
		char[] xorChars  = s.toCharArray();
		if (xorChars.length < 2) {
			xorChars[0]^='I';
		}
		return xorChars;
	}

	private static String xorDecode(char[] xorChars) {
		int length;
		for (int i = 0; (length = xorChars.length) > i; i++) {
			xorChars[i] ^= ((i % 5 == 0) ? 'B' : (i % 5 == 1) ? '}'
					: (i % 5 == 2) ? 'b' : (i % 5 == 3) ? 'S' : 'I');
		}
		
		return new String(xorChars).intern();
	}
}
