/*
 * Contract for refreshing every statistic from an agent configuration, then reading one statistic
 * by key.
 */
package com.gartenix.agent.java.main.mongo;

import com.gartenix.agent.java.util.configuration.AgentConfiguration;

public interface MongoStatisticsSource {

	void updateAllStatistics(AgentConfiguration config);
	
	String getStatistic(String statKey);
	
}
