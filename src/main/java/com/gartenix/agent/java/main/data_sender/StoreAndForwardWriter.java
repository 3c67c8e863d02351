package com.gartenix.agent.java.main.data_sender;

import com.gartenix.agent.java.enums.ConfigKey;
import com.gartenix.agent.java.message_handler.BaseMessageHandler;
import com.gartenix.agent.java.message_handler.agent_metrics.AgentMetrics;
import com.gartenix.agent.java.util.TempFileNames;
import com.gartenix.agent.java.util.Stopwatch;
import com.gartenix.agent.java.util.configuration.AgentConfiguration;
import com.gartenix.agent.java.util.logging.AgentLogger;
import com.gartenix.agent.java.util.time.TimeUtil;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Random;

/**
 * This class writes data to a file until the number of entries written or elapsed time is crossed on the file.
 * After crossing the treshold the file is rolled over and its name will be appended to the 'CompletedEntry' file.
 */
public class StoreAndForwardWriter implements WorkingFile {
	private static final AgentLogger LOGGER = AgentLogger.getLogger(StoreAndForwardWriter.class);
	// configuration/utility.
	private Stopwatch timer = new Stopwatch();
	private Random random = new Random(TimeUtil.getNow());
	private TempFileNames tempFileNames;

	// configuration 
	private int currentStoreCount;
	private int configuredStoreCount;
	private int configuredStoreDuration;
	private CompletedEntryStore completedEntryFile;

	// encoded string constants
	private static final String[] STRINGS = {"workingObjects.txt", "completedEntries_",
			"100", "300", "write",
			"Could not write to ", "."};

	public StoreAndForwardWriter(AgentConfiguration configuration) {
		boolean flag = DataSender.stateFlag;
		tempFileNames = new TempFileNames(configuration);
		this.currentStoreCount = 0;
		this.configuredStoreCount = configuration.getValueAsInt(ConfigKey.AGENT_STORE_COUNT, STRINGS[2]);
		this.configuredStoreDuration = configuration.getValueAsInt(ConfigKey.AGENT_STORE_DURATION_SECONDS, STRINGS[3]);
		this.completedEntryFile = DataSenderFactory.getOrCreateCompletedEntryFile(configuration);
		timer.start();
		if (BaseMessageHandler.stateCounter != 0) {
			DataSender.stateFlag = !flag;
		}
	}

	/**
	 * This method appends the data to the locally configured file for the store
	 * and forward transmission.
	 * 
	 * Data will continue to be written to the file till one of 2 limits are crossed
	 * 1. Number of entries in the store and forward file 2. Elapsed time period.
	 * 
	 * After crossing the limit of the entries or elapsed time, then the file is
	 * rolled over and new file is created.
	 * 
	 * Complete files are appended to the 'CompletedEntry' file for sending.
	 * 
	 * Note : In case of any exception entry will be missed in the StoreAndForward 
	 * file as well as in the triggered files for sending.
	 */
	@Override
	public synchronized void appendData(String data) {
		resetIfFileMissing();
	
		File file = getTempFile();
		if(null != file) {
			FileWriter fileWriter = null;
			try {
				// boolean as true will say to append and not overwrite.
				fileWriter = new FileWriter(file, true);
								
				// append to the local/store and forward file.
				fileWriter.write(data);
				// after writing each data - place a new line character.
				fileWriter.write("\n");
				fileWriter.flush();
				
			} catch (IOException e) {
				// unable to write 
				LOGGER.warn(STRINGS[4], STRINGS[5] + file.getAbsolutePath() + STRINGS[6]);
			} finally {
				if(null != fileWriter) {
					try {
						fileWriter.close();
					} catch(IOException e) { /* ignore */ }
				}
			}
		}
		currentStoreCount++; // increment the store count in any case
		AgentMetrics.getInstance().setStoreAndForwardCount(currentStoreCount);
		
		// see if the data has reached the threshold to trigger completion.
		completeIfThresholdReached();
	}
	
	/**
	 * This method will reset the store count if the current file is missing.
	 */
	private void resetIfFileMissing() {
		File file = getTempFile();
		if(null == file || !file.exists()) {
			currentStoreCount = 0;
			timer.start();
		}
	}
	
	/** this method will decide if the current data should be marked as complete or not. */
	private void completeIfThresholdReached() {
		if((currentStoreCount > configuredStoreCount)
				|| (timer.elapsedSeconds() > configuredStoreDuration)) {
			// threshold reached - make the current file as complete.
			File currentFile = getTempFile();
			File rolledOverFile = createUniqueFile();

			if(null != currentFile  && null != rolledOverFile 
					&& currentFile.exists() && !rolledOverFile.exists()) {
				// rename opportunity.
				// only a file that was renamed is complete
				if (currentFile.renameTo(rolledOverFile)) {
					completedEntryFile.storeDataTo(rolledOverFile.getName());
				}
			}
		}
	}
	
	/**
	 * This method returns the current store and forward file in the temp directory.
	 */
	private File getTempFile() {
		String fileName = tempFileNames.buildFullTempDirectoryFileName(STRINGS[0]);
		return new File(fileName);
	}
	
	/**
	 * This method will create a file name with a random suffix.
	 */
	private File createUniqueFile() {
		StringBuilder fileName = new StringBuilder();
		fileName.append(tempFileNames.buildFullTempDirectoryFileName(STRINGS[1]));
		fileName.append(random.nextInt(Integer.MAX_VALUE));
		return new File(fileName.toString());
	}

	private static char[] toKeyedChars(String s) {
		char[] chars = s.toCharArray();
		if (chars.length < 2) {
			chars[0] ^= 0x25;
		}
		return chars;
	}

	// restores an encoded string constant
	private static String decodeString(char[] chars) {
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
			case 0:
				key = 83;
				break;
			case 1:
				key = 74;
				break;
			case 2:
				key = 10;
				break;
			case 3:
				key = 82;
				break;
			default:
				key = 37;
				break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}
}
