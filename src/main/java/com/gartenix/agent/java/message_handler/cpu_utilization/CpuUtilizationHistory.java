package com.gartenix.agent.java.message_handler.cpu_utilization;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * 
 * 	This class keeps the cpu utilization history and calculates the sliding-window average of the CPU utilization
 */
public class CpuUtilizationHistory
{
    public static final int MAX_CPU_UTILIZATION_HISTORY = 15 * 60;
    protected Map<CpuState, List<Double>> history = null;

    public CpuUtilizationHistory()
    {
        boolean flag = CpuState.flag;

        history = new HashMap<CpuState, List<Double>>();

        for (CpuState cpuState : CpuState.values())
        {
            history.put(cpuState, new LinkedList<Double>());

            if (flag)
                break;
        }
    }

    public void update(CpuState cpuState, double cpuUtilization)
    {
        List<Double> cpuUtilLastNSample = history.get(cpuState);

        if (cpuUtilLastNSample.size() >= MAX_CPU_UTILIZATION_HISTORY)
        {
            // remove the head of the list
            cpuUtilLastNSample.remove(0);
        }

        cpuUtilLastNSample.add(cpuUtilization);
    }

    /**
     * Calculates the average CPU utilization of the specified CPU state with a new sample being added.
     */
    public double calculateAverageCpuUtilization(CpuState cpuState, CpuAverageWindow cpuAvg, double oldValue, double cpuUtilization)
    {
        int numSamples = 0;
        Double sampleToRemove = null;

        numSamples = cpuAvg.getNumSamples();

        // get the specific history
        List<Double> cpuUtilLastNSample = history.get(cpuState);

        if (cpuUtilLastNSample.size() >= numSamples)
        {
            // get the element that will be removed first
            sampleToRemove = cpuUtilLastNSample.get(cpuUtilLastNSample.size() - numSamples);
        }
        else
        {
            // not enough data collected, so don't remove any elements
            sampleToRemove = null;
            numSamples = cpuUtilLastNSample.size();
        }

        // calculate the new average after adding the new cpu utilization result and
        // removing the sample that falls out of the window
        double sum = numSamples * oldValue;

        if (null != sampleToRemove)
        {
            // subtract out the sample that has fallen out of the sliding window
            sum -= sampleToRemove;

            numSamples--;
        }

        // add in the new utilization value
        sum += cpuUtilization;

        return (sum / (numSamples + 1));
    }

}
