package com.gartenix.agent.java.util.process;

import com.gartenix.agent.java.util.configuration.Configuration;

public interface StatisticsProvider {

    public void updateAllStatistics(Configuration commandLineConfiguration);

    public String getStatistic(String name);

}
