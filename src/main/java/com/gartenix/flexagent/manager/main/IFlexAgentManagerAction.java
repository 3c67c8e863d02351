package com.gartenix.flexagent.manager.main;

import com.gartenix.agent.java.util.configuration.IConfigInitializer;
import com.gartenix.agent.java.util.configuration.IConfigReader;
import com.gartenix.agent.java.util.configuration.IConfigValidator;

import org.apache.commons.cli.CommandLine;

/**
 * IFlexAgentManagerAction is the interface implemented for each user specified
 * Action for the FlexAgentManager main
 */
public interface IFlexAgentManagerAction {

    public void executeAction(CommandLine cl,
            IConfigReader configReader, IConfigInitializer initializer,
            IConfigValidator validator);

}
