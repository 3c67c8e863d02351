package com.gartenix.agent.java.main.mongo;

import com.gartenix.agent.java.main.StatisticsStore;
import com.gartenix.agent.java.util.process.StatisticsProvider;
import com.gartenix.agent.java.util.process.mongostat.MongoStatCollector;

/**
 * Singleton statistics store backed by a <code>MongoStatCollector</code>.
 */
public class MongoStatsMonitor extends StatisticsStore {

	//Singleton instantiation
	private static final StatisticsProvider INSTANCE = new MongoStatsMonitor();
	public static int pollCount;

	
	//Returns the singleton instance
	public static StatisticsProvider getInstance() {
		return INSTANCE;
	}

	/**
	 * Private constructor inheriting from the <code> StatisticsStore </code> with
	 * a <code> MongoStatCollector </code> 
	 */
	private MongoStatsMonitor() {
		super(new MongoStatCollector());
	}	
}
