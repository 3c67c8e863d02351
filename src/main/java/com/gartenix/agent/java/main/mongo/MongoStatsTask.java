/*
 * Timer job that, on each run, asks the shared MongoStatsMonitor singleton to refresh all
 * statistics using the configuration given at construction.
 */
package com.gartenix.agent.java.main.mongo;

import com.gartenix.agent.java.util.configuration.AgentConfiguration;
import com.gartenix.agent.java.util.logging.AgentLogger;

import java.util.TimerTask;

public class MongoStatsTask extends TimerTask {

	private static final AgentLogger LOGGER = AgentLogger.getLogger(MongoStatsTask.class);
	
	private static final String[] logMessages = {
		"run",
		"Could not collect the MongoDB statistics"
	};
	
	private AgentConfiguration config = null;
	
	public MongoStatsTask(AgentConfiguration config) {
		this.config = config;
	}
	
	@Override
	public void run() {

		// Any exception is caught and logged as a warning; an exception escaping run would stop
		// the Timer thread and end all later collections.
		try {
			MongoStatsMonitor.getInstance().updateAllStatistics(config);
		} catch(Exception ex) {
			LOGGER.warn(logMessages[0], logMessages[1], ex);
		}
	}
	
	
private static char[] toXorChars(String inborn) {
	char[] inChars = inborn.toCharArray();
	if (inChars.length < 2) inChars[0] ^= 45;
	return inChars;
}

private static String xorDecode(char[] inChars) {
	char[] decoded = inChars;
	for (int i = 0, len = inChars.length; i < len; i++) {
		switch(i % 5) {
		case 0: decoded[i] ^= 26; break;
		case 1: decoded[i] ^=  6; break;
		case 2: decoded[i] ^= 26; break;
		case 3: decoded[i] ^=112; break;
		default: decoded[i] ^= 45; break;
		}
	}
	return new String(decoded).intern();
}
	
}
