/*
 * Starts the agent's periodic statistics collection and then holds the calling thread until
 * shutdown. executeAction takes the config file name from the STRATIS option and runs the
 * BaseAgentAction setup. It then maps the INSTANCE_TYPE setting to an InstanceType by prefix, and
 * that type decides which collectors start. A StoppableRunner is registered as a JVM shutdown
 * hook, and the same object is polled once a second, so executeAction returns only once it reports
 * it should stop. Collector setup reads the config and fileName fields that come from
 * BaseAgentAction.
 */
package com.gartenix.agent.java.main;

import com.gartenix.agent.java.enums.CliOption;
import com.gartenix.agent.java.enums.ConfigKey;
import com.gartenix.agent.java.enums.InstanceType;
import com.gartenix.agent.java.main.apache.StatsCollectionTask;
import com.gartenix.agent.java.main.apache.StatsCollectionTimer;
import com.gartenix.agent.java.main.stratis.CloudStatsTask;
import com.gartenix.agent.java.main.stratis.CloudStatsTimer;
import com.gartenix.agent.java.util.configuration.IConfigInitializer;
import com.gartenix.agent.java.util.configuration.IConfigReader;
import com.gartenix.agent.java.util.configuration.IConfigValidator;

import org.apache.commons.cli.CommandLine;

/**
 * Start action: starts the collectors for the configured instance type
 * and waits until the shutdown handler stops running.
 *
 */
public class AgentStartAction extends BaseAgentAction implements IFlexAgentServerAction
{
    /**
     * Assigned only when the SWEB branch of startCollectors runs, which SMONGO reaches only in
     * debug mode; otherwise it stays null.
     */
    private StatsCollectionTimer apacheCollectionTimer;
    /**
     * Assigned by startStratisCollection, which executeAction calls for every instance type,
     * including UNKNOWN.
     */
    private CloudStatsTimer      attributeCollectionTimer;
    /**
     * One object serves as both the shutdown hook's runnable and the loop condition in
     * waitUntilStopped.
     */
    private StoppableRunner      shutdownHandler;

    /**
     * Index 0 is the default collection period in seconds and index 1 the startup log label.
     * Indexes 2 to 4 are the instance type prefixes, and index 5 is the default apache period in
     * milliseconds.
     */
    private static final String[] stringTable = {
    	"300",  
		"FlexAgent cloud statistics",
        "smongo", 
        "sweb",
        "sapp",
		"60000"
	};

    /**
     * AgentStartAction Constructor
     *
     * @param reader
     * @param initializer
     * @param validator
     */
    public AgentStartAction(IConfigReader reader, IConfigInitializer initializer, IConfigValidator validator)
    {
        super(reader, initializer, validator);
    }

    /**
     * Execute the Start Action
     *
     * @param line - command line
     * @throws Exception
     */
    @Override
    public void executeAction(CommandLine line) throws Exception
    {
        // getOptionValue yields null when the STRATIS option is absent.
        fileName = line.getOptionValue(CliOption.STRATIS.getShortOption());

        super.executeAction(line);

        logStartup(stringTable[1]);

        InstanceType instanceType = detectInstanceType();

        startCollectors(instanceType);

        startStratisCollection(instanceType);
        
        shutdownHandler = new StoppableRunner();

        registerShutdownHook(shutdownHandler);

        waitUntilStopped(shutdownHandler);
    }

    /**
     * SMONGO starts mongo stats and returns, except in debug mode, where it falls into the SWEB
     * branch and also schedules apache collection. SAPP and UNKNOWN start nothing here.
     */
    protected void startCollectors(InstanceType subtype) throws InterruptedException
    {
        boolean debugFlag = BaseAgentAction.debugFlag;
        switch (subtype)
        {
            case SMONGO:
            	startMongoStats();
                if (!debugFlag) {
                    return;
                }
                // fall through to the apache collection
            case SWEB:
            {
                // With no configured value the period is 60000 ms, so the apache task runs once a
                // minute.
                long period = config.getValueAsLong(ConfigKey.APACHE_STAT_COLLECTION_PERIOD_MILLI_SEC,
                                                    stringTable[5]);

                StatsCollectionTask task = new StatsCollectionTask(config);
                apacheCollectionTimer = new StatsCollectionTimer(task, period);
                apacheCollectionTimer.scheduleStatsCollection();
                waitBriefly();
                break;
            }
            default:
                // do nothing
                return;
        }
    }

    /**
     * Start up stratis application attribute collection.
     *
     * @param subtype   - machine sub-type
     */
    protected void startStratisCollection(InstanceType subtype)
    {
        // Start up the Attribute Collector
        int attributeCollectionPeriod = config.getValueAsInt(ConfigKey.COLLECTION_PERIOD, stringTable[0]);
        // The setting is in seconds; the default 300 becomes 300000 ms for the timer.
        int attributePeriodMsec = (attributeCollectionPeriod * 1000);

        // The task receives the period in seconds, while the timer takes the converted
        // milliseconds.
        CloudStatsTask attributeTask = new CloudStatsTask(config, attributeCollectionPeriod, subtype);
        attributeCollectionTimer = new CloudStatsTimer(attributeTask, attributePeriodMsec);
        attributeCollectionTimer.scheduleStatsCollection();
    }
    
	/**
	 * returns detected instance type
	 * 
	 * @return detected instance type
	 */

    private InstanceType detectInstanceType()
    {
        boolean debugFlag = BaseAgentAction.debugFlag;

        // Stays UNKNOWN when the setting is null, empty or matches none of the three prefixes.
        InstanceType subtype            = InstanceType.UNKNOWN;

        // Decide what to do based on the instance type
        String instanceType = config.getValueAsString(ConfigKey.INSTANCE_TYPE);
        if (    (null != instanceType)
             && (!instanceType.isEmpty())       )
        {
            // Matching is a case-sensitive prefix test, so "sweb-01" gives SWEB but "SWEB" gives
            // UNKNOWN. The three prefixes differ in their second character, so at most one can
            // match; debug mode's continued checks therefore leave the result unchanged.
            if (instanceType.startsWith(stringTable[2]))
            {
                subtype = InstanceType.SMONGO;

                if (!debugFlag) {
                    return subtype;
                }
            }

            if (instanceType.startsWith(stringTable[3]))
            {
                subtype = InstanceType.SWEB;

                if (!debugFlag) {
                    return subtype;
                }
            }

            if (instanceType.startsWith(stringTable[4]))
            {
                subtype = InstanceType.SAPP;
            }
        }

        return subtype;
    }

    /**
     * Polls every second. An exception from sleep, such as an interrupt, is ignored and polling
     * resumes, except in debug mode, where it ends the wait.
     */
    private void waitUntilStopped(StoppableRunner runner)
    {
        boolean debugFlag = BaseAgentAction.debugFlag;

        while(runner.keepRunning())
        {
            try
            {
                Thread.sleep(1000);
            }
            catch (Exception e)
            {
                if (debugFlag) {
                    break;
                }
            }
        }
    }

    private void registerShutdownHook(StoppableRunner runner)
    {
        // The hook thread is started only when the JVM begins shutting down, and it runs the
        // runner then.
        Thread runThread = new Thread(runner);
        Runtime.getRuntime().addShutdownHook(runThread);
    }

    private static char[] toXorChars(final String str) {
        char[] chars = str.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 56;
        }
        return chars;
    }

    private static String xorDecode(final char[] chars) {
        final int limit = chars.length;
        for (int i = 0; i < limit; i++) {
            switch (i % 5) {
            case 0:
                chars[i] ^= 21;
                break;
            case 1:
                chars[i] ^= 9;
                break;
            case 2:
                chars[i] ^= 4;
                break;
            case 3:
                chars[i] ^= 6;
                break;
            default:
                chars[i] ^= 56;
                break;
            }
        }
        return new String(chars).intern();
    }

}
