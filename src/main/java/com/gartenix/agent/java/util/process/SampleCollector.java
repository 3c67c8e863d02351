/*
 * Declares one method that turns an agent configuration into a sample of string name/value pairs.
 */
package com.gartenix.agent.java.util.process;

import com.gartenix.agent.java.util.configuration.AgentConfiguration;

import java.util.Map;

public interface SampleCollector {
    public Map<String, String> collectSample(AgentConfiguration configuration);


}
