/*
 * Chooses which action the manager runs, based on the parsed command line. getAction starts from
 * the help action and replaces it only when help was not requested. A version request wins over a
 * configuration file, and a non-empty configuration path selects the start action. Otherwise help
 * stays and an info message is logged. The caller then runs executeAction on whatever action is
 * returned.
 */
package com.gartenix.flexagent.manager.main;

import com.gartenix.agent.java.util.logging.AgentLogger;
import com.gartenix.flexagent.enums.CliOption;

import org.apache.commons.cli.CommandLine;

/**
 * Factory used to return an Action based off the CommandLine. All logic in the
 * main application to execute is encapsulated in the Actions returned.
 */
public class FlexAgentManagerActionFactory {

    private static final AgentLogger LOGGER = AgentLogger
            .getLogger(FlexAgentManagerActionFactory.class);

    private static final String[] messages = new String[] { "No configuration file given: printing the help"
            , "getAction"
     };

    public static IFlexAgentManagerAction getAction(CommandLine cl) {
        IFlexAgentManagerAction returnAction = new HelpAction();
        // The help option overrides everything else, so asking for help together with the version
        // or a configuration file still yields HelpAction.
        if (!cl.hasOption(CliOption.HELP.getShortOption())) {
            if (cl.hasOption(CliOption.VERSION.getShortOption())) {
                returnAction = new VersionAction();
            } else if (isConfigSpecified(cl)) {
                returnAction = new StartAction();
            } else {
                LOGGER.info(messages[1], messages[0]);
            }
        }
        return returnAction;

    }

    private static boolean isConfigSpecified(CommandLine cl) {
        boolean returnVal = false;
        String configPath = cl.getOptionValue(CliOption.CONFIG
                .getShortOption());
        // An option given with an empty value counts as absent. An empty configuration path
        // therefore falls back to help.
        if (null != configPath && configPath.length() > 0) {
            returnVal = true;
        }
        return returnVal;
    }
    
 	private static char[] toChars(String string) {
        char[] input = string.toCharArray();
        if (input.length < 2)
            input[0] = (char)(input[0] ^ 103);
        return input;
    }
	 private static String decode(char[] charArray) {
        int length = charArray.length;
        char[] input = charArray;
        for (int i = 0; length > i; i++)
        input[i] = (char)(input[i] ^ (i%5 == 0 ? (46) : 
                				     (i%5 == 1 ? (12) : 
                					(i%5 == 2 ? (60) : 
                						(i%5 == 3 ? (117) : 
                							103)))));
        return new String(input).intern();
    }
}
