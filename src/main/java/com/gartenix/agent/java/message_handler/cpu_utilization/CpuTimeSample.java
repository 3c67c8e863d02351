/*
 * Holds the last two readings of one CPU time counter and its matching total time, and turns them
 * into the percentage of elapsed total time spent in that counter.
 */
package com.gartenix.agent.java.message_handler.cpu_utilization;

/**
 * 
 *         This class sets the time samples and gives the current CPU Utilization
 */
public class CpuTimeSample
{

    private long currentTime;

    private long previousTime;

    private long currentTotal;

    private long previousTotal;

    private double currentCpuUtilization;

    public void setTimeSamples(long timeSample, long totalTimeSample)
    {
        previousTime = currentTime;

        previousTotal = currentTotal;

        currentTime = timeSample;

        currentTotal = totalTimeSample;

        // Skips the update while either total is zero or the total has not advanced, so the
        // previous percentage (initially 0) stays; e.g. time 50→80 over total 1000→1200 gives
        // 100*30/200 = 15.0.
        if ((previousTotal != 0) && (currentTotal != 0) && ((currentTotal - previousTotal) != 0))
        {
            currentCpuUtilization = 100.0 * (currentTime - previousTime) / (currentTotal - previousTotal);
        }
    }

    public double getCurrentCpuUtilization()
    {
        return currentCpuUtilization;
    }
}
