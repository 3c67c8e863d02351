package com.gartenix.agent.java.main.stratis;

import java.util.Timer;

public class CloudStatsTimer extends Timer {

	private final CloudStatsTask task;
	private long period;

	public CloudStatsTimer(final CloudStatsTask task, long period) {
        //Create the timer able to be a daemon running in the background
        super(CloudStatsTimer.class.getSimpleName(), true);
        this.task = task;
        this.period = period;
    }

    public void scheduleStatsCollection() {
        this.scheduleAtFixedRate(task, 0, period);
    }

    public void stopCollection() {
        this.cancel();
    }

}
