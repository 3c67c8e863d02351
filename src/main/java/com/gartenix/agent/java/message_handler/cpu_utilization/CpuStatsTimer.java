package com.gartenix.agent.java.message_handler.cpu_utilization;

import java.util.Timer;

import org.hyperic.sigar.SigarProxy;

import com.gartenix.agent.java.sigar.SigarHolder;

/**
 * 
 * 	This daemon timer schedules the CpuStatsTask to run every second.
 *  The collection is cancelled with the stopCollection method.
 */
public class CpuStatsTimer extends Timer
{
    private final CpuStatsTask task;

    public CpuStatsTimer()
    {
        super(CpuStatsTimer.class.getSimpleName(), true);
        final SigarProxy sigar = SigarHolder.getInstance();
        
        task = new CpuStatsTask(sigar);
    }

    public void scheduleCpuStatsCollection()
    {
        this.scheduleAtFixedRate(task, 0, 1000);
    }

    public void stopCollection()
    {
        this.cancel();
    }
}
