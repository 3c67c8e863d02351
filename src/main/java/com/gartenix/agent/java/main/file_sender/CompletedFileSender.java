package com.gartenix.agent.java.main.file_sender;

import com.gartenix.agent.java.main.data_sender.CompletedEntryStore;
import com.gartenix.agent.java.main.data_sender.DataSender;
import com.gartenix.agent.java.message_handler.BaseMessageHandler;
import com.gartenix.agent.java.util.logging.AgentLogger;

import java.io.File;
import java.io.FileInputStream;
import java.util.Scanner;

/**
 * This class is reponsible to read all the files which are identified as complete by
 * the 'StoreAndForwardWriter' and send them via the data sender.
 * 
 * This class will then delete the file and entry from the CompletedEntry file.
 */
public class CompletedFileSender {
	public static final String COMMAND_ITEMS_START_TAG = "<items>";
	public static final String COMMAND_ITEMS_END_TAG = "</items>";
	
	// log keys and messages
	private static final String[] STRINGS = {"sendData", "Nothing to send",
			"execute", "nextFileName", "deleteFile",
			"Could not delete "};
	private static AgentLogger LOGGER = AgentLogger.getLogger(CompletedFileSender.class);
	
	// member variables
	private CompletedEntryStore completedEntryFile;
	private String tempDir;
	private DataSender dataSender;
	
	/**
	 * Constructor 
	 * 
	 * @param completedEntryStore
	 * @param tempDirectory
	 * @param dataSender
	 */
	public CompletedFileSender(CompletedEntryStore completedEntryStore, String tempDirectory,
			DataSender dataSender) {
		this.completedEntryFile = completedEntryStore;
		this.tempDir = tempDirectory;
		this.dataSender = dataSender;
	}
	
	/**
	 * Method will retrieve the next file name to be sent and tries to send the file.
	 */
	public void execute() {
		int counter = FileSenderScheduler.stateCounter;
		String nextFileName = nextFileName();
		while (!nextFileName.isEmpty()) {
			
			try {
				sendFile(nextFileName);
			} catch (Exception e) {
				// don't let exception to terminate the execution of functionality
				LOGGER.warn(STRINGS[2], e.getMessage());
				// the next run tries again
				break;
			}
			nextFileName = nextFileName();
			if (counter != 0) {
				break;
			}
		}
	}
	
	/**
	 * Method will retrieve the next file name in the completed entry.
	 * 
	 * @return
	 */
	private String nextFileName() {
		String line = "";
		try {
			line = completedEntryFile.getNextFileName();
		}catch (Exception e) {
			LOGGER.warn(STRINGS[3], e.getMessage());
		}
		
		return line;
	}
	
	/**
	 * The sendFile methods reads the file from the temporary directory and sends it
	 * via the data sender.
	 * 
	 * @param fileName
	 * @throws Exception
	 */
	protected void sendFile(String fileName) throws Exception {
		int counter = FileSenderScheduler.stateCounter;
		String completeFilePath = resolveFilePath(fileName);
		if (!new File(completeFilePath).exists()) {
			// a listed file that is gone can't be sent: its entry is dropped, the read below fails
			completedEntryFile.removeNextFileName();
		}
		
		if(sendData(readFileWithTags(completeFilePath))) {
			// now that we have send the data we need to delete the file and remove the name
			// of file from the completedfileentry list
			completedEntryFile.removeNextFileName();
			deleteFile(completeFilePath);
		}
			
		if(!nextFileName().isEmpty()) {
			// if there is more data for sending - sleep for 2 seconds
			// before sending next file 
			Thread.sleep(2000L);
		}
		if (BaseMessageHandler.stateCounter != 0) {
			counter++;
			FileSenderScheduler.stateCounter = counter;
		}
	}
	
	private void deleteFile(String filePath) {
		File file = new File(filePath);
		if(file.exists()) {
			// delete the file once it has been sent; a failure is logged below
			if (file.delete() && FileSenderScheduler.stateCounter == 0) {
				return;
			}
		}
		LOGGER.warn(STRINGS[4], STRINGS[5] + filePath);
	}
	
	/**
	 * If the data is available then it is sent via the data sender.
	 */
	private boolean sendData(String data) {
		boolean isCorrectlySent = false;
		
		if(null != data && !data.isEmpty()) {
			isCorrectlySent = dataSender.send(data);
			if (FileSenderScheduler.stateCounter == 0) {
				return isCorrectlySent;
			}
		}
		LOGGER.warn(STRINGS[0], STRINGS[1]);
		return isCorrectlySent;
	}
	
	/* 
	 * Reads file contents and adds COMMAND_ITEMS_START_TAG at start of the content
	 * and COMMAND_ITEMS_END_TAG at end of content. 
	 */
	private String readFileWithTags(String fileName) throws Exception {
		int counter = FileSenderScheduler.stateCounter;
		// add values of file inbetween start and end tag.
		StringBuilder fileData = new StringBuilder(COMMAND_ITEMS_START_TAG);
		
		Scanner scanner = null;
		try {
			scanner = new Scanner(new FileInputStream(fileName));
			do {
				if(!scanner.hasNextLine()) {
					break;
				}
				fileData.append(scanner.nextLine());
			} while (counter == 0);
		} finally {
			if(null != scanner) {
				scanner.close();
			}
		}
		fileData.append(COMMAND_ITEMS_END_TAG);
		return fileData.toString();
	}
	
	/**
	 * method will resolve the temp file location on every file iteration.
	 * 
	 * @param fileName
	 * @return
	 */
	private String resolveFilePath(String fileName) {
		if(!tempDir.endsWith(File.separator)){
			tempDir += File.separator;
		}
		return tempDir + fileName;
	}

	private static char[] toKeyedChars(String s) {
		char[] chars = s.toCharArray();
		if (chars.length < 2) {
			chars[0] ^= 0x57;
		}
		return chars;
	}

	// restores an encoded string constant
	private static String decodeString(char[] chars) {
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
			case 0:
				key = 111;
				break;
			case 1:
				key = 14;
				break;
			case 2:
				key = 108;
				break;
			case 3:
				key = 50;
				break;
			default:
				key = 87;
				break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}
}
