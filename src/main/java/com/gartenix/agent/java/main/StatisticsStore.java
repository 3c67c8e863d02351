/*
 * Keeps the latest sample from a SampleCollector and answers single-key lookups from it. Each
 * update swaps in a whole new map through an AtomicReference, so a reader sees either the old map
 * or the new one, never a partial mix. Before the first update, lookups hit an empty map and
 * return null.
 */
package com.gartenix.agent.java.main;

import com.gartenix.agent.java.util.configuration.AgentConfiguration;
import com.gartenix.agent.java.util.process.SampleCollector;
import com.gartenix.agent.java.util.process.StatisticsProvider;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

public class StatisticsStore implements StatisticsProvider {
	private SampleCollector sampleCollector;
	private AtomicReference<Map<String, String>> currentStatistics;

	@Override
	public void updateAllStatistics(AgentConfiguration configuration) {
		Map<String, String> statistics = sampleCollector.collectSample(configuration);
		// Replaces rather than merges, so keys missing from the new sample disappear.
		currentStatistics.set(statistics);
	}

	@Override
	public String getStatistic(String key) {
		Map<String, String> map = currentStatistics.get();
		// Null when the key is absent from the current sample.
		String result = map.get(key);
		return result;
	}

	protected StatisticsStore(SampleCollector sampleCollector) {
		HashMap<String, String> emptyMap = new HashMap<String, String>();
		currentStatistics = new AtomicReference<Map<String, String>>(emptyMap);
		this.sampleCollector = sampleCollector;
	}

}
