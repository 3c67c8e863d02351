/*
 * Prints usage for the manager's shared options under a fixed one-line syntax header. It ignores
 * the command line and all three configuration collaborators, so it needs nothing beyond the
 * parsed option definitions to run.
 */
package com.gartenix.flexagent.manager.main;

import com.gartenix.agent.java.util.configuration.IConfigInitializer;
import com.gartenix.agent.java.util.configuration.IConfigReader;
import com.gartenix.agent.java.util.configuration.IConfigValidator;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.HelpFormatter;

/**
 * HelpAction.class prints the help message.
 */
public class HelpAction implements IFlexAgentManagerAction {

    private static final String helpHeader = "FlexAgentManager -c <config file> | -h | -v";

    @Override
    public void executeAction(CommandLine cl,
            IConfigReader configReader, IConfigInitializer initializer, IConfigValidator validator) {
        HelpFormatter formatter = new HelpFormatter();
        // Uses the same OPTIONS set the parser registered, so the listing always matches the
        // options that parsing accepts.
        formatter.printHelp(helpHeader, FlexAgentManagerArguments.OPTIONS);
    }
    
 	private static char[] toChars(String string) {
        char[] input = string.toCharArray();
        if (input.length < 2)
            input[0] = (char)(input[0] ^ 95);
        return input;
    }
	 private static String decode(char[] charArray) {
        int length = charArray.length;
        char[] input = charArray;
        for (int i = 0; length > i; i++)
        input[i] = (char)(input[i] ^ (i%5 == 0 ? (26) : 
                				     (i%5 == 1 ? (26) : 
                					(i%5 == 2 ? (17) : 
                						(i%5 == 3 ? (18) : 
                							95)))));
        return new String(input).intern();
    }

}
