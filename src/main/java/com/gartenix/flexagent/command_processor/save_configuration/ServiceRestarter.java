package com.gartenix.flexagent.command_processor.save_configuration;

import com.gartenix.agent.java.util.configuration.AgentConfiguration;
import com.gartenix.agent.java.util.configuration.DefaultConfiguration;

/**
 * Common part for whole restart work.
 *
 */
public abstract class ServiceRestarter {

    /**The configuration holding the name of the agent service.*/
    protected AgentConfiguration config = DefaultConfiguration.getInstance();

    /**Shared state counter used by the restarters.*/
    public static int flowCounter;


    /**Only subclasses create instances.*/
    protected ServiceRestarter() {}
    
    
    /**
     * Restarts the agent.
     */
    public void restartAgent() {
        stopAgent();
        startAgent();
    }
    
    /**Stops the agent service.*/
    public abstract void stopAgent();
    
    /**Starts the agent service.*/
    public abstract void startAgent();
}
