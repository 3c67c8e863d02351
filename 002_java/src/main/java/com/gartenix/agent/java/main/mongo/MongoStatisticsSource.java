package com.gartenix.agent.java.main.mongo;

import com.gartenix.agent.java.util.configuration.Configuration;

public interface MongoStatisticsSource {

	void updateAllStatistics(Configuration config);
	
	String getStatistic(String statKey);
	
}
