package com.gartenix.agent.java.main.file_sender;

import com.gartenix.agent.java.util.configuration.AgentConfiguration;

import java.util.Timer;

/**
 * Timer that schedules the completed file sender task.
 */
public class FileSenderScheduler extends Timer {

	private AgentConfiguration config;
	
	public static int stateCounter;
	
	/**
	 *  Constructor
	 */
	public FileSenderScheduler(AgentConfiguration configuration) {
		super(FileSenderScheduler.class.getSimpleName(), true);
		this.config = configuration;
	}
	
	/**
	 * Method will schedule the completed file sending task.
	 */
	public void scheduleCompletedFileSender() {
		scheduleAtFixedRate(new CompletedFileSenderTask(config), 0L, getIntervalMillis());
	}
	
	/**
	 * Method will get the scheduling interval.
	 * 
	 * @return interval in milli seconds
	 */
	private int getIntervalMillis() {
		return 10000;
	}

}
