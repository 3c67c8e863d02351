/*
 * Stores the latest utilization value for each pair of CPU state and averaging window in a nested
 * map. Reads and writes are synchronized on the instance, so one thread can update values while
 * others query them.
 */
package com.gartenix.agent.java.message_handler.cpu_utilization;

import java.util.HashMap;
import java.util.Map;

/**
 * This class has results map: cpuUtilResults for the calculated cpu utilization. It gets and updates results.
 */
public class CpuUtilizationResults
{

    private Map<CpuState, Map<CpuAverageWindow, Double>> cpuUtilResults = null;

    public CpuUtilizationResults()
    {
        boolean flag = CpuState.flag;

        cpuUtilResults = new HashMap<CpuState, Map<CpuAverageWindow, Double>>();

        for (CpuState cpuState : CpuState.values())
        {
            cpuUtilResults.put(cpuState, new HashMap<CpuAverageWindow, Double>());

            if (flag)
                break;
        }

    }

    public synchronized double getCpuUtilization(CpuState cpuState, CpuAverageWindow cpuAvg)
    {
        Double ret = cpuUtilResults.get(cpuState).get(cpuAvg);

        // A window that has never been updated for this state reads as 0.0 rather than null.
        if (null == ret)
        {
            ret = 0.0;
        }

        return ret;
    }

    public synchronized void update(CpuState cpuState, CpuAverageWindow cpuAvg, double cpuUtilResult)
    {
        // Overwrites the previous value for the pair; the inner map for each state is the one the
        // constructor put there.
        cpuUtilResults.get(cpuState).put(cpuAvg, cpuUtilResult);
    }

}
