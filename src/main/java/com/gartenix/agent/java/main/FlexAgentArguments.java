/*
 * Builds one static set of command-line options when the class loads and parses main()'s arguments
 * against it with a POSIX-style parser. The set holds a -D option for the library path, a -jar
 * flag, and one option per CliOption value carrying its short and long names, argument flag and
 * help text. On a parse failure the usage text is printed before the exception goes back to the
 * caller.
 */
package com.gartenix.agent.java.main;

import com.gartenix.agent.java.enums.CliOption;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.CommandLineParser;
import org.apache.commons.cli.HelpFormatter;
import org.apache.commons.cli.Option;
import org.apache.commons.cli.Options;
import org.apache.commons.cli.ParseException;
import org.apache.commons.cli.PosixParser;

public class FlexAgentArguments {

	public final static String JAR_OPTION = "jar";
	public final static String LIBRARY_PATH_OPTION = "D";
	public final static String LIBRARY_PATH_PROPERTY = "java.library.path";

	public final static String MAIN_HELP_LINE = "FlexAgent [options]";

	/**
	 * Shared by all instances and filled once by the static block below; both parsing and the
	 * usage text read it.
	 */
	public final static Options OPTIONS = new Options();
	
	
	
	static {
		Option libPathOption = new Option(LIBRARY_PATH_OPTION, "the native library path, e.g. -Djava.library.path=/usr/lib/jni");
		// Two values split on '=', so -Djava.library.path=/usr/lib/jni yields "java.library.path"
		// and "/usr/lib/jni".
		libPathOption.setArgs(2);
		libPathOption.setArgName(LIBRARY_PATH_PROPERTY);
		libPathOption.setValueSeparator('=');
		OPTIONS.addOption(libPathOption);

		// This constructor makes a flag that takes no argument.
		Option jarOption = new Option(JAR_OPTION, "the jar being run");
		OPTIONS.addOption(jarOption);

		CliOption[] values = CliOption.values();
		for (CliOption opt : values) {
			Option option = new Option(opt.getShortOption(), opt.hasArguments(), opt.getHelpText());
			option.setLongOpt(opt.getLongOption());
			OPTIONS.addOption(option);
		}
	}

	public FlexAgentArguments() {
	}

	/**
	 * It parses the given arguments using an Apache CLI parser
	 * 
	 * @param commandLine
	 *            Standard command line arguments from main()
	 * @throws ParseException
	 *             when command line does not pass Apache's validation
	 */
	public CommandLine parseAndEvaluateCommandLine(String[] commandLine) throws ParseException {

		CommandLine cmdLine = null;
		CommandLineParser parser = new PosixParser();

		try {
			cmdLine = parser.parse(OPTIONS, commandLine);

		} catch (ParseException e) {
			// Shows the valid options before rethrowing, so the caller still sees the failure.
			HelpFormatter formatter = new HelpFormatter();
			formatter.printHelp(MAIN_HELP_LINE, OPTIONS);
			throw e;
		}

		return cmdLine;
	}

	// Decoding helpers for the obfuscated string constants of this class.
	private static char[] toXorChars(String s) {
		char[] x  = s.toCharArray();
		if (x.length < 2) {
			x[0]^='p';
		}
		return x;
	}

	private static String xorDecode(char[] xorChars) {
		int length;
		for (int i = 0; (length = xorChars.length) > i; i++) {
			xorChars[i] ^= ((i % 5 == 0) ? '\\' : (i % 5 == 1) ? 'q'
					: (i % 5 == 2) ? 'U' : (i % 5 == 3) ? 'U' : 'p');
		}
		
		return new String(xorChars).intern();
	}
	
}
