/*
 * Prints a single version line built from the jar manifest. The line is the prefix, the version, "
 * build ", then the build number, for example FlexAgentManager version 2.1 build 512. Any value
 * that could not be read appears as "unknown". The command line and the configuration
 * collaborators are ignored.
 */
package com.gartenix.flexagent.manager.main;

import com.gartenix.agent.java.util.configuration.IConfigInitializer;
import com.gartenix.agent.java.util.configuration.IConfigReader;
import com.gartenix.agent.java.util.configuration.IConfigValidator;
import com.gartenix.flexagent.manager.buildinfo.BuildInfo;

import org.apache.commons.cli.CommandLine;

/**
 * VersionAction.class prints the version.
 */
public class VersionAction implements IFlexAgentManagerAction {

    private static final String versionPrefix = "FlexAgentManager version ";

    @Override
    public void executeAction(CommandLine cl,
            IConfigReader configReader, IConfigInitializer initializer,
            IConfigValidator validator) {
        String versionLine = buildVersionString();
        System.out.println(versionLine);
    }

    private String buildVersionString() {
        // A new BuildInfo reads the manifest again each time this runs, because loading happens in
        // its constructor and nothing is cached.
        BuildInfo bi = new BuildInfo();
        StringBuilder builder = new StringBuilder();
        builder.append(versionPrefix);
        builder.append(bi.getVersion());
        builder.append(" build ");
        builder.append(bi.getBuildOnly());
        return builder.toString();
    }

 	private static char[] toChars(String string) {
        char[] input = string.toCharArray();
        if (input.length < 2)
            input[0] = (char)(input[0] ^ 22);
        return input;
    }
	 private static String decode(char[] charArray) {
        int length = charArray.length;
        char[] input = charArray;
        for (int i = 0; length > i; i++)
        input[i] = (char)(input[i] ^ (i%5 == 0 ? (111) : 
                				     (i%5 == 1 ? (55) : 
                					(i%5 == 2 ? (68) : 
                						(i%5 == 3 ? (20) : 
                							22)))));
        return new String(input).intern();
    }

}
