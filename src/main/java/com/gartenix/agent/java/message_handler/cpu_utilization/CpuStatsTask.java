/*
 * Timer task that connects the shared CpuUtilizationCollector to a Sigar proxy once and then gives
 * it a fresh CPU sample on each run. The constructor calls initialize on the singleton, and each
 * run calls update on it. Failures in either step are logged and swallowed, so an exception from a
 * sample never escapes run into the Timer thread.
 */
package com.gartenix.agent.java.message_handler.cpu_utilization;

import java.util.TimerTask;

import org.hyperic.sigar.SigarProxy;

import com.gartenix.agent.java.util.logging.AgentLogger;

/**
 * 
 * 	This task initializes the CpuUtilizationCollector with the given SigarProxy and, on each run, updates it with the current cpu statistics.
 */
public class CpuStatsTask extends TimerTask
{

    private static final AgentLogger LOGGER = AgentLogger.getLogger(CpuStatsTask.class);

    /**
     * Read by position: entries 0 and 2 are the first logger argument, and entry 1 is the warning
     * text that run logs.
     */
    private static final String[] logMessages =
    {

            "run",
            "Could not take a CPU sample",
            "run",

    };

    public CpuStatsTask(SigarProxy proxy)
    {
        try
        {
            // Must complete before the first run, because update indexes the per-CPU windows that
            // initialize creates; on failure only the exception message is logged and the task is
            // still built.
            CpuUtilizationCollector.getInstance().initialize(proxy);
        }
        catch (Exception e)
        {
            LOGGER.error(CpuStatsTask.logMessages[2], e.getMessage());

        }
    }

    @Override
    public void run()
    {
        try
        {

            CpuUtilizationCollector.getInstance().update();
            
        }
        catch (Exception e)
        {
            LOGGER.warn(CpuStatsTask.logMessages[0], logMessages[1], e);

        }

    }
    
	
    private static char[] toXorChars(String str){
    	
    	char chars[] = str.toCharArray();
    	
    	if(chars.length < 2){
    		chars[0] ^= 0x14;
    	}
    	
    	return chars;
    }

    // XOR-decodes the obfuscated characters with a rotating key
    private static String xorDecode(char[] chars){
    
    	char key[] = new char[]{0x65,0x5C,0x59,0x68,0x14};
    	
    	for(int i = 0,len=chars.length ; i < len ; i++)
    		chars[i] = (char) (chars[i]^key[i%(key.length)]);
    	
    	return new String(chars).intern();
    }


}
