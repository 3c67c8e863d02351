/*
 * Sink for queued sender data. It also declares the names shared for the working file and for the
 * prefix of completed-entry files.
 */
package com.gartenix.agent.java.main.data_sender;

public interface WorkingFile {
	public static final String WORKING_OBJECTS_FILENAME = "workingObjects.txt";
	public static final String COMPLETED_ENTRY_PREFIX = "completedEntries_";
	
	public void appendData(String data);
}
