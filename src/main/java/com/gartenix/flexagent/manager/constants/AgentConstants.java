/*
 * Holds the string constants shared between the agent and its manager: the reply texts for success
 * and failure, the default init-script commands that start and stop the agent, and the default
 * Windows service name.
 */
package com.gartenix.flexagent.manager.constants;

/**
 * FlexAgent to Manager shared constants.
 */
public class AgentConstants {

    public static final String SUCCESS_RESPONSE ="OK";

    public static final String FAILURE_RESPONSE ="FSC_ERROR";

    /**
     * Each default is a full shell command, made of the script path followed by the start or stop
     * verb.
     */
    public static final String AGENT_START_DEFAULT = "/etc/init.d/flex_agent start";

    public static final String AGENT_STOP_DEFAULT ="/etc/init.d/flex_agent stop";

    public static final String AGENT_SERVICE_NAME_DEFAULT_WINDOWS = "GarteNix Agent";
    
    public static boolean debugFlag;

 	private static char[] toChars(String string) {
        char[] input = string.toCharArray();
        if (input.length < 2)
            input[0] = (char)(input[0] ^ 92);
        return input;
    }
	 private static String decode(char[] charArray) {
        int length = charArray.length;
        char[] input = charArray;
        for (int i = 0; length > i; i++)
        input[i] = (char)(input[i] ^ (i%5 == 0 ? (45) : 
                				     (i%5 == 1 ? (61) : 
                					(i%5 == 2 ? (22) : 
                						(i%5 == 3 ? (37) : 
                							92)))));
        return new String(input).intern();
    }

}
