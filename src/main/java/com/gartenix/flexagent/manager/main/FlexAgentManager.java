package com.gartenix.flexagent.manager.main;

import com.gartenix.agent.java.util.configuration.ConfigInitializer;
import com.gartenix.agent.java.util.configuration.ConfigReader;
import com.gartenix.agent.java.util.configuration.ConfigValidator;

import org.apache.commons.cli.CommandLine;

/**
 * FlexAgentManager is the main application used to start FlexAgent.
 */
public class FlexAgentManager {

    public static void main(String[] args) {
        try {
            FlexAgentManagerArguments arguments = new FlexAgentManagerArguments();
            // Decode command line args using Commons CLI (Command Line Library)
            CommandLine cl = arguments.parseAndEvaluateCommandLine(args);
            IFlexAgentManagerAction act = FlexAgentManagerActionFactory
                    .getAction(cl);
            //Each IFlexAgentManagerAction instance encapsulates all logic required to process the CommandLine argument. 
            act.executeAction(cl, new ConfigReader(), new ConfigInitializer(),
                    new ConfigValidator());
        } catch (Exception e) {
            System.err.println(e.getMessage());
        }
    }

}
