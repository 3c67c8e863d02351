package com.gartenix.agent.java.main.file_sender;

import com.gartenix.agent.java.enums.ConfigKey;
import com.gartenix.agent.java.main.data_sender.CompletedEntryStore;
import com.gartenix.agent.java.main.data_sender.DataSenderFactory;
import com.gartenix.agent.java.main.data_sender.SocketDataSender;
import com.gartenix.agent.java.message_handler.BaseMessageHandler;
import com.gartenix.agent.java.util.configuration.AgentConfiguration;
import com.gartenix.agent.java.util.logging.AgentLogger;

import java.util.TimerTask;

/**
 * This is the implementation of the timer task to be used for scheduling the 
 * functionality of sending the completed file data.
 */
public class CompletedFileSenderTask extends TimerTask {
	private static AgentLogger LOGGER = AgentLogger.getLogger(CompletedFileSenderTask.class);
	
	private CompletedFileSender completedFileSender;

	// log keys and messages
	private static final String[] STRINGS = {"run",
			"Could not send the completed files",
			"/opt/gartenix/agent/cache"};
	
	/**
	 * Constructor
	 */
	public CompletedFileSenderTask(AgentConfiguration config) {
		super();
		int counter = FileSenderScheduler.stateCounter;
		CompletedEntryStore completedEntryFile = DataSenderFactory.getOrCreateCompletedEntryFile(config);
		
		String tempDir = config.getValueAsString(ConfigKey.TEMP_FILE_LOCATION, STRINGS[2]);
		
		SocketDataSender dataSender = new SocketDataSender(config);
		
		completedFileSender = new CompletedFileSender(completedEntryFile, tempDir, dataSender);
		if (counter != 0) {
			int handlerCounter = BaseMessageHandler.stateCounter;
			handlerCounter++;
			BaseMessageHandler.stateCounter = handlerCounter;
		}
	}

	@Override
	public void run() {
		try {
			completedFileSender.execute();
		} catch (Exception e) {
			// handle the exception, since otherwise the execution of this task will terminate
			// if any exception is thrown from below layers.
			LOGGER.warn(STRINGS[0], STRINGS[1], e);
		}
	}

	private static char[] toKeyedChars(String s) {
		char[] chars = s.toCharArray();
		if (chars.length < 2) {
			chars[0] ^= 0x5d;
		}
		return chars;
	}

	// restores an encoded string constant
	private static String decodeString(char[] chars) {
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
			case 0:
				key = 41;
				break;
			case 1:
				key = 3;
				break;
			case 2:
				key = 118;
				break;
			case 3:
				key = 121;
				break;
			default:
				key = 93;
				break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}
	
}
