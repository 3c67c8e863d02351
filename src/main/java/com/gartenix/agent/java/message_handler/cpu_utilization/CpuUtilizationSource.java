package com.gartenix.agent.java.message_handler.cpu_utilization;

/**
 * 
 * This interface returns the CPU Utilization of a given CPU and is implemented by the CpuUtilizationCollector class
 */
public interface CpuUtilizationSource
{
    public double getCpuUtilization(int cpuNum, CpuState cpuState, CpuAverageWindow cpuAvg) throws Exception;
}
