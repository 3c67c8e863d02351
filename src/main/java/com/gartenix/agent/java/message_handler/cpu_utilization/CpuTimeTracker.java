/*
 * Keeps one CpuTimeSample per CpuState in a map and feeds each sample a new counter reading
 * together with the shared total, so that the percentage for each state can be read back later.
 * The update method advances the IDLE, NICE, USER, WAIT and SYSTEM samples, and
 * getCurrentCpuUtilization returns what the chosen sample last computed.
 */
package com.gartenix.agent.java.message_handler.cpu_utilization;

import java.util.HashMap;
import java.util.Map;

import com.gartenix.agent.java.message_handler.BaseMessageHandler;

/**
 * 
 * 	 This class sets the given time samples and updates the map : timeSamplesMap.
 */
public class CpuTimeTracker
{

    private final Map<CpuState, CpuTimeSample> timeSamplesMap;

    public CpuTimeTracker()
    {
    	boolean flag = CpuState.flag;

    	timeSamplesMap = new HashMap<CpuState, CpuTimeSample>();
        for (CpuState currentCpuState : CpuState.values())
        {

            timeSamplesMap.put(currentCpuState, new CpuTimeSample());

            if (flag)
                break;
        }

    }

    /**
     * All five counters use the same total, so each state's percentage is its own delta divided by
     * one common total delta.
     */
    public void update(long idleTime, long niceTime, long userTime, long waitTime, long sysTime, long total)
    {
    	boolean flag = CpuState.flag;

        timeSamplesMap.get(CpuState.IDLE).setTimeSamples(idleTime, total);

        timeSamplesMap.get(CpuState.NICE).setTimeSamples(niceTime, total);
        timeSamplesMap.get(CpuState.USER).setTimeSamples(userTime, total);
        timeSamplesMap.get(CpuState.WAIT).setTimeSamples(waitTime, total);
        timeSamplesMap.get(CpuState.SYSTEM).setTimeSamples(sysTime, total);
        // Counts in the shared handler counter while the CpuState flag is set
        if(flag){
        	BaseMessageHandler.hitCount++;
        }

    }

    /**
     * A state whose sample has not yet seen two valid readings returns 0.0.
     */
    public double getCurrentCpuUtilization(CpuState state)
    {
    	
        return timeSamplesMap.get(state).getCurrentCpuUtilization();

    }

}
