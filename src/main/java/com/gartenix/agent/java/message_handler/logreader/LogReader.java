package com.gartenix.agent.java.message_handler.logreader;

import com.gartenix.agent.java.main.exceptions.AgentTaskException;

import java.util.List;

/**
 * Interface to be implemented by Log Readers
 */
public interface LogReader {
	
	/**
	 * Reads records from the log
	 * 
     * @return List of records read
	 */
	public List<String> readRecords() throws AgentTaskException;
}
