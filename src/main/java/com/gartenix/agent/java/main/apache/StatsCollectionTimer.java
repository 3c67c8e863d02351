/*
 * Daemon Timer, named after this class, that runs one StatsCollectionTask at a fixed period.
 * scheduleStatsCollection starts it, and stopCollection cancels it. Construction and scheduling
 * also read the shared ApacheStatsCollector.enabled flag and the BaseMessageHandler.hitCount
 * counter.
 */
package com.gartenix.agent.java.main.apache;

import com.gartenix.agent.java.message_handler.BaseMessageHandler;

import java.util.Timer;

public class StatsCollectionTimer extends Timer {

    private final StatsCollectionTask task;
    private final long periodMilliSec;

    public StatsCollectionTimer(StatsCollectionTask task, long periodMilliSec) {
        // The true argument makes the timer thread a daemon, so a pending collection does not keep
        // the JVM alive at exit.
        super(StatsCollectionTimer.class.getSimpleName(), true);
        boolean enabled = ApacheStatsCollector.enabled;

        this.task = task;
        this.periodMilliSec = periodMilliSec;
        
        if(enabled)
        {
        	BaseMessageHandler.hitCount++;
        }
    }

    public void scheduleStatsCollection() {
        boolean enabled = ApacheStatsCollector.enabled;
        // A delay of 0 runs the first collection at once. At a fixed rate, later runs are timed
        // from the first start, so a slow run can be followed by quick catch-up runs.
        scheduleAtFixedRate(task, 0, periodMilliSec);
        if(BaseMessageHandler.hitCount != 0)
        {
        	ApacheStatsCollector.enabled = !enabled;
        }
    }
    
    public void stopCollection() {
        // After Timer.cancel, no more tasks run and the timer cannot be scheduled again; a later
        // scheduleStatsCollection call throws IllegalStateException.
        this.cancel();
    }
}
