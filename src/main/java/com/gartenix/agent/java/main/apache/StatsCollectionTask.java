/*
 * Timer job that, on each run, gets the shared Apache statistics provider and asks it to refresh
 * all statistics using the configuration given at construction. Any exception is logged as a
 * warning instead of being rethrown. A java.util.Timer task that throws ends the timer thread, so
 * catching here keeps later scheduled runs going.
 */
package com.gartenix.agent.java.main.apache;

import com.gartenix.agent.java.util.configuration.AgentConfiguration;
import com.gartenix.agent.java.util.logging.AgentLogger;
import com.gartenix.agent.java.util.process.StatisticsProvider;

import java.util.TimerTask;

public class StatsCollectionTask extends TimerTask {

    private static final AgentLogger LOGGER = AgentLogger.getLogger(StatsCollectionTask.class);
    private AgentConfiguration config;
    /**
     * Log texts chosen by index: 1 is passed as the method name and 0 as the warning message.
     */
    private static final String[] messages = new String[]{
	    "Could not collect the Apache statistics",
	    "run"};

    /**
     * The configuration is kept and passed to every updateAllStatistics call, so each run uses the
     * same settings.
     */
    public StatsCollectionTask(AgentConfiguration configuration) {
        config = configuration;
    }

    @Override
    public void run() {
        try {
            // access to statistics collector
            StatisticsProvider statisticsProvider = ApacheStatsCollector.getInstance();
            // collect and update all statistics
            statisticsProvider.updateAllStatistics(this.config);
        } catch (Exception ex) {
            // The exception goes to the logger with the message, so the stack trace is kept while
            // the task carries on.
            LOGGER.warn(messages[1], messages[0], ex);
        }
    }

    private static char[] xorToChars(String encoded) {
	char[] chars = encoded.toCharArray();
	if (chars.length < 2) {
	    chars[0] = (char) (chars[0] ^ 51);
	}
	return chars;
    }

    private static String xorToString(char[] chars) {
	int length = chars.length;
	char[] buffer = chars;
	for (int j = 0; length > j; j++) {
	    char[] target = buffer;
	    int index = (char) j;

	    switch (j % 5) {
	    case 0:
		target[index] = (char) (target[index] ^ 'F');
		break;
	    case 1:
		target[index] = (char) (target[index] ^ 'b');
		break;
	    case 2:
		target[index] = (char) (target[index] ^ '3');
		break;
	    case 3:
		target[index] = (char) (target[index] ^ 'Q');
		break;
	    default:
		target[index] = (char) (target[index] ^ '3');
	    }
	}
	return new String(buffer).intern();
    }
}
