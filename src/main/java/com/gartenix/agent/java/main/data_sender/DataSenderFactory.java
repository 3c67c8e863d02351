/*
 * Picks the data sender from the AGENT_IMMEDIATE_MODE setting and hands out shared instances.
 * Immediate mode (value 1, also the default) creates a new SocketDataSender on every call. Any
 * other value returns one process-wide FileDataSender backed by a StoreAndForwardWriter. The
 * completed-entry store is also a singleton, created lazily.
 */
package com.gartenix.agent.java.main.data_sender;

import com.gartenix.agent.java.enums.ConfigKey;
import com.gartenix.agent.java.util.configuration.AgentConfiguration;

public class DataSenderFactory {

	private static final int IMMEDIATE_MODE_ENABLED = 1;

	private static DataSender DATA_SENDER_FILE_SINGLE_INSTANCE;
	private static CompletedEntryStore COMPLETED_ENTRY_FILE_SINGLE_INSTANCE;
	public static DataSender getOrCreateDataSender(AgentConfiguration configuration) {
		
		DataSender dataSender = null;
		// Example: a setting of 0 selects the file-backed sender, and a missing setting falls back
		// to "1", the socket sender.
		int immediateMode = configuration.getValueAsInt(ConfigKey.AGENT_IMMEDIATE_MODE, "1");
		if(IMMEDIATE_MODE_ENABLED == immediateMode)
		{
			// immediate data sending
			dataSender = new SocketDataSender(configuration);
		}
		else
		{
			// singleton data sender store collected message package into working file
			initDataSenderFile(configuration);
			dataSender = DATA_SENDER_FILE_SINGLE_INSTANCE;
		}
		
		 
		return dataSender;
	}
	
	/**
	 * Synchronized on the class, so concurrent first calls create only one CompletedEntryFile.
	 * Later calls ignore the configuration they pass.
	 */
	public synchronized static CompletedEntryStore getOrCreateCompletedEntryFile(AgentConfiguration configuration) {
		if (null == COMPLETED_ENTRY_FILE_SINGLE_INSTANCE) {
			// create new completed object
			COMPLETED_ENTRY_FILE_SINGLE_INSTANCE = new CompletedEntryFile(configuration);
		}

		return COMPLETED_ENTRY_FILE_SINGLE_INSTANCE;
	}
	
	/**
	 * Uses the same class lock. The configuration from the first non-immediate call fixes the file
	 * sender for the life of the process.
	 */
	private synchronized static void initDataSenderFile(AgentConfiguration configuration) {
		if (null == DATA_SENDER_FILE_SINGLE_INSTANCE) {
			DATA_SENDER_FILE_SINGLE_INSTANCE = new FileDataSender(configuration , new StoreAndForwardWriter(configuration));
		}
	}
}
