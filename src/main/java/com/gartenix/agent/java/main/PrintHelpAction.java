/*
 * Prints usage text for the help command. Commons-cli HelpFormatter writes the fixed synopsis
 * line, followed by the option descriptions from FlexAgentArguments.OPTIONS, to standard output.
 * The command line passed in is not consulted.
 */
package com.gartenix.agent.java.main;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.HelpFormatter;

public class PrintHelpAction implements IFlexAgentServerAction
{
    /**
     * Given as HelpFormatter's command-line syntax, so it is printed after "usage: " and lists the
     * accepted option combinations, ahead of the per-option table.
     */
    private static final String helpHeader = "FlexAgent -c <config file> | -t <item> -c <config file> | -u <updates> [-c <config file>] | -s <config file> | -h | -v";

    /**
     * Execute the Help Action
     *
     * @param line - command line
     * @throws Exception
     */
    @Override
    public void executeAction(CommandLine line) throws Exception
    {
        HelpFormatter formatter = new HelpFormatter();

        formatter.printHelp(helpHeader, FlexAgentArguments.OPTIONS);
    }
    
    private static char[] toXorChars(final String str) {
        char[] chars = str.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 60;
        }
        return chars;
    }

    private static String decrypt(final char[] chars) {
        final int limit = chars.length;
        for (int i = 0; i < limit; i++) {
            switch (i % 5) {
            case 0:
                chars[i] ^= 39;
                break;
            case 1:
                chars[i] ^= 10;
                break;
            case 2:
                chars[i] ^= 56;
                break;
            case 3:
                chars[i] ^= 116;
                break;
            default:
                chars[i] ^= 60;
                break;
            }
        }
        return new String(chars).intern();
    }

}
