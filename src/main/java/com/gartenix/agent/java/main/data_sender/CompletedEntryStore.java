/*
 * Contract for a lasting first-in, first-out queue of file names: add at the end, read the head,
 * and remove the head.
 */
package com.gartenix.agent.java.main.data_sender;

public interface CompletedEntryStore {
	public static final String COMPLETED_ENTRY_FILE_NAME = "completedEntryFileNames.txt";
	
	public void storeDataTo(String fileName);
	
	public String getNextFileName();
	
	public void removeNextFileName();
	
}
