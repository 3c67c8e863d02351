/*
 * Defines the manager's accepted command-line options once, in a static block, and parses
 * arguments against them. The shared OPTIONS set holds a plain jar flag plus the configuration,
 * help and version options built from CliOption. HelpAction also uses this set to print usage.
 * Parsing uses the POSIX-style parser; on a syntax error it prints the usage and then rethrows the
 * exception to the caller.
 */
package com.gartenix.flexagent.manager.main;

import com.gartenix.flexagent.enums.CliOption;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.CommandLineParser;
import org.apache.commons.cli.HelpFormatter;
import org.apache.commons.cli.Option;
import org.apache.commons.cli.Options;
import org.apache.commons.cli.ParseException;
import org.apache.commons.cli.PosixParser;

/**
 * FlexAgentManagerArguments defines the available command line arguments
 * and can evaluate if the delivered arguments are compatible.
 */
public class FlexAgentManagerArguments {

    /**
     * Filled once in the static initializer and read both by the parser here and by the help
     * printer in HelpAction.
     */
    public static final Options OPTIONS;

    public static final String MAIN_HELP_LINE = "java -jar flexagent.jar [options]";

    public static final String JAR_OPTION ="jar";

    static {
        OPTIONS = new Options();
        // Registered as a flag that takes no argument value.
        Option jarRequiredOption = new Option(JAR_OPTION, "the jar being run");
        OPTIONS.addOption(jarRequiredOption);
        registerOption(CliOption.CONFIG);
        registerOption(CliOption.HELP);
        registerOption(CliOption.VERSION);
    }

    private static void registerOption(CliOption cliOption) {
        // The short name, whether a value follows, and the help text all come from the enum
        // constant; the long name is set after construction.
        Option option = new Option(cliOption.getShortOption(), cliOption.hasArguments(),
                cliOption.getHelpText());
        option.setLongOpt(cliOption.getLongOption());
        OPTIONS.addOption(option);
    }

    public CommandLine parseAndEvaluateCommandLine(String[] args)
            throws ParseException {
        CommandLine commandLine = null;
        try {
            CommandLineParser parser = new PosixParser();
            commandLine = parser.parse(OPTIONS, args);
        } catch (ParseException e) {
            // The usage listing is printed to standard output before rethrowing, so main's catch
            // prints only the error message after it, on standard error.
            HelpFormatter formatter = new HelpFormatter();
            formatter.printHelp(MAIN_HELP_LINE, OPTIONS);
            throw e;
        }
        return commandLine;
    }

 	private static char[] toChars(String string) {
        char[] input = string.toCharArray();
        if (input.length < 2)
            input[0] = (char)(input[0] ^ 12);
        return input;
    }
	 private static String decode(char[] charArray) {
        int length = charArray.length;
        char[] input = charArray;
        for (int i = 0; length > i; i++)
        input[i] = (char)(input[i] ^ (i%5 == 0 ? (8) : 
                				     (i%5 == 1 ? (71) : 
                					(i%5 == 2 ? (35) : 
                						(i%5 == 3 ? (64) : 
                							12)))));
        return new String(input).intern();
    }

}
