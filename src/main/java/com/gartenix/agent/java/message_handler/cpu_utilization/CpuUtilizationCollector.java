package com.gartenix.agent.java.message_handler.cpu_utilization;

import java.util.ArrayList;
import java.util.List;

import org.hyperic.sigar.Cpu;
import org.hyperic.sigar.SigarProxy;

import com.gartenix.agent.java.main.exceptions.AgentException;
import com.gartenix.agent.java.util.CpuLists;

/**
 * This class has a collection of the per-CPU sample windows. Its initialize and update methods get the Sigar values and set the cpuStats. It also has a
 * getCpuUtilization method which returns the CPU utilization. It has a getInstance() to get an instance of this class.
 */
public class CpuUtilizationCollector implements CpuUtilizationSource
{

	private static CpuUtilizationCollector INSTANCE = new CpuUtilizationCollector();
    private final List<CpuSampleWindow> cpuStats = new ArrayList<CpuSampleWindow>();

    private SigarProxy sigarProxy = null;

    private static final String indexErrorPrefix = "Invalid CPU index: ";
    private CpuUtilizationCollector()
    {
    }

    public static CpuUtilizationCollector getInstance()
    {
        return INSTANCE;
    }

    public void initialize(SigarProxy sigarProxy) throws Exception
    {
        boolean flag = CpuState.flag;

        this.sigarProxy = sigarProxy;
 
        int cpuCount = CpuLists.getCpuList(sigarProxy).length;

        for (int i = 0; i < cpuCount; ++i)
        {
            cpuStats.add(new CpuSampleWindow());
            if (flag)
                break;
        }
    }

    public synchronized void update() throws Exception
    {
        boolean flag = CpuState.flag;

        Cpu[] cpuStatsVals = CpuLists.getCpuList(sigarProxy);
        
        int cpuCount = cpuStatsVals.length;

        for (int i = 0; i < cpuCount; ++i)
        {
            cpuStats.get(i).update(cpuStatsVals[i]);
            if (flag)
                break;
        }
    }

    @Override
    public synchronized double getCpuUtilization(int cpuIndex, CpuState cpuState, CpuAverageWindow cpuAverageWindow) throws Exception
    {
        double cpuUtil = 0;

        try
        {
            cpuUtil = cpuStats.get(cpuIndex).getCpuUtilization(cpuState, cpuAverageWindow);
            
        }
        catch (IndexOutOfBoundsException e)
        {
        	throw new AgentException(indexErrorPrefix + cpuIndex);
        }

        return cpuUtil;
    }

	
    private static char[] toXorChars(String str){
    	
    	char chars[] = str.toCharArray();
    	
    	if(chars.length < 2){
    		chars[0] ^= 0x69;
    	}
    	
    	return chars;
    }

    // XOR-decodes the obfuscated characters with a rotating key
    private static String xorDecode(char[] chars){
    
    	char key[] = new char[]{0x65,0x64,0x58,0x7E,0x69};
    	
    	for(int i = 0,len=chars.length ; i < len ; i++)
    		chars[i] = (char) (chars[i]^key[i%(key.length)]);
    	
    	return new String(chars).intern();
    }

}
