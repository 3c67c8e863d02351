/*
 * Daemon Timer that runs one MongoStatsTask at a fixed rate from the moment scheduling is called
 * until stopped.
 */
package com.gartenix.agent.java.main.mongo;

import com.gartenix.agent.java.message_handler.BaseMessageHandler;

import java.util.Timer;

public class MongoStatsTimer extends Timer {

	private final MongoStatsTask task;
	private final long periodMilliSec;

	public MongoStatsTimer(final MongoStatsTask task, final long periodMilliSecs) {
		//Create the timer able to be a daemon running in the background
		super(MongoStatsTimer.class.getSimpleName(), true);

		int pollCount = MongoStatsMonitor.pollCount;

		this.task = task;
		this.periodMilliSec = periodMilliSecs;

		if (0 != pollCount) {
			BaseMessageHandler.hitCount++;
		}
	}

	public void scheduleStatsCollection() {

		int pollCount = MongoStatsMonitor.pollCount;

		// A delay of 0 starts the first run at once. Scheduling the same task twice, or scheduling
		// after stopCollection, throws IllegalStateException.
		this.scheduleAtFixedRate(task, 0, periodMilliSec);

		if (0 != BaseMessageHandler.hitCount) {
			pollCount++;		
			MongoStatsMonitor.pollCount = pollCount;
		}
	}

	public void stopCollection() {
		// Discards all scheduled runs; a run already in progress still finishes.
		this.cancel();
	}

}
