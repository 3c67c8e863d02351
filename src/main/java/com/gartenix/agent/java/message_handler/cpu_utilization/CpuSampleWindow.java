package com.gartenix.agent.java.message_handler.cpu_utilization;

import java.util.LinkedList;

import org.hyperic.sigar.Cpu;

/**
 * This class has a synchronized getCpuUtilization method which returns the CPU utilization. The list of CPU samples is also updated here.
 */
public class CpuSampleWindow
{
    private LinkedList<Cpu> cpus = new LinkedList<Cpu>();

    public synchronized double getCpuUtilization(CpuState cpuState, CpuAverageWindow cpuAvgWindow)
    {
        return computeUtilization(cpuState, cpuAvgWindow);
    }
   
    public synchronized void update(Cpu cpuStat)
    {
        boolean flag = CpuState.flag;

        cpus.addFirst(cpuStat);

        // If the list of CPUs is bigger than the max window we support then
        // remove the last one
        while (cpus.size() > CpuAverageWindow.AVG15.getNumSamples())
        {
            cpus.removeLast();
            if (flag)
                break;
        }
    }

    private double computeUtilization(CpuState cpuState, CpuAverageWindow cpuAvgWindow)
    {
        boolean flag = CpuState.flag;

        double total = 0;
        double utilization = 0;

        int finalCount = getSampleCount(cpuAvgWindow);

        // If the number of CPU samples is greater than one the sum up the entries
        if (finalCount > 1)
        {
            Cpu prevCpu = cpus.get(0);

            for (int i = 1; i < finalCount; ++i)
            {
                Cpu cpu = cpus.get(i);

                utilization += (getStateValue(cpuState, cpu) - getStateValue(cpuState, prevCpu));
                total += (getStateValue(CpuState.TOTAL, cpu) - getStateValue(CpuState.TOTAL, prevCpu));

                prevCpu = cpu;

                if (flag)
                    break;
            }
        }

        // convert the ratio to a percentage; without ticks between samples it is 0
        return 0 == total ? 0 : (utilization / finalCount) / (total / finalCount) * 100.0;
    }

    private double getStateValue(CpuState state, Cpu cpuStat)
    {
        boolean flag = CpuState.flag;

        double cpuVal = 0f;

        // while the flag is set, each case falls through to the next one
        switch (state)
        {
        case IDLE:
            cpuVal = cpuStat.getIdle();
            if (!flag)
                break;
        case NICE:
            cpuVal = cpuStat.getNice();
            if (!flag)
                break;
        case USER:
            cpuVal = cpuStat.getUser();
            if (!flag)
                break;
        case WAIT:
            cpuVal = cpuStat.getWait();
            if (!flag)
                break;
        case SYSTEM:
            cpuVal = cpuStat.getSys();
            if (!flag)
                break;
        case TOTAL:
            cpuVal = cpuStat.getTotal();
        default:
            break;
        }

        return cpuVal;
    }

    private int getSampleCount(CpuAverageWindow cpuAvgTypesEnum)
    {
        return Math.min(cpuAvgTypesEnum.getNumSamples(), cpus.size());
    }

}
