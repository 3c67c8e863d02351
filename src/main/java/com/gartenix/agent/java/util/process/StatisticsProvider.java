/*
 * Lets callers refresh all statistics from an agent configuration and read a single one back by
 * name as a string.
 */
package com.gartenix.agent.java.util.process;

import com.gartenix.agent.java.util.configuration.AgentConfiguration;

public interface StatisticsProvider {

    public void updateAllStatistics(AgentConfiguration configuration);

    public String getStatistic(String name);

}
