/*
 * Holds one Apache statistics provider for the whole process. It is created eagerly, and its
 * StatisticsStore base is given an ApacheStatCollector that fetches pages through a
 * WebpageRetriever. Callers reach it only through getInstance.
 */
package com.gartenix.agent.java.main.apache;

import com.gartenix.agent.java.main.StatisticsStore;
import com.gartenix.agent.java.message_handler.webpage_get.WebpageRetriever;
import com.gartenix.agent.java.util.process.StatisticsProvider;
import com.gartenix.agent.java.util.process.apachestat.ApacheStatCollector;

public class ApacheStatsCollector extends StatisticsStore {
	
    private static final StatisticsProvider INSTANCE = new ApacheStatsCollector();
    
    /**
     * A static, mutable flag with no synchronization; StatsCollectionTimer reads it and flips it.
     */
    public static boolean enabled = false;

    public static StatisticsProvider getInstance() {
        return INSTANCE;
    }

    private ApacheStatsCollector() {
        super(new ApacheStatCollector(new WebpageRetriever()));
    } 
}
