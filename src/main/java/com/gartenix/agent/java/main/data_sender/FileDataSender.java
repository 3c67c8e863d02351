/*
 * Sender that queues data instead of transmitting it: each payload is wrapped in <item>...</item>
 * and appended to a WorkingFile. For an active check, each pending result of the message becomes
 * its own item holding a full request from createRequestFrom. appendToWorkingFile always reports
 * success, so both send methods return true whenever appendData returns normally.
 */
package com.gartenix.agent.java.main.data_sender;

import com.gartenix.agent.java.main.active_check.ActiveCheck;
import com.gartenix.agent.java.message_handler.MessageResult;
import com.gartenix.agent.java.message_handler.api.Message;
import com.gartenix.agent.java.util.configuration.AgentConfiguration;

public class FileDataSender extends DataSender {

	public static final String COMMAND_ACTIVE_ITEM_END_TAG = "</item>";
	public static final String COMMAND_ACTIVE_ITEM_START_TAG = "<item>";
	
	
	private WorkingFile workingFile;
	
	public FileDataSender (AgentConfiguration configuration, WorkingFile workingFile) {
		super(configuration);
		this.workingFile = workingFile;
	}
	
	@Override
	public boolean send(String data) {
		
		StringBuilder command = new StringBuilder();
		// Raw data is wrapped as it is, without the <req> envelope or Base64 encoding that the
		// active-check path adds.
		command.append(COMMAND_ACTIVE_ITEM_START_TAG).append(data).append(COMMAND_ACTIVE_ITEM_END_TAG);
		return appendToWorkingFile(command.toString());
	}

	@Override
	public boolean send(ActiveCheck activeCheck, Message message) {
		// store the active metrics to working file here
		
		boolean status = true;
		MessageResult result = message.getMessageResult();
		boolean immediateMessage = DataSender.enabled;
		// A message without a result writes nothing and still returns true.
		if (null != result) {
			// The loop ends only when hasMoreResults returns false, so each getMessageResult call
			// must move the result cursor forward.
			while (result.hasMoreResults()) {
				// prepare the data message package
				StringBuilder command = new StringBuilder();
				command.append(COMMAND_ACTIVE_ITEM_START_TAG).append(createRequestFrom(activeCheck, result.getMessageResult()))
						.append(COMMAND_ACTIVE_ITEM_END_TAG);

				
				boolean added = appendToWorkingFile(command.toString());
				if (!added) {
					status = false;
				}
				
				// When DataSender.enabled is set, only the first result is written; the rest stay
				// in the message.
				if(immediateMessage)
				{
					break;
				}
			}
		}
		
		return status;
	}
	
	/**
	 * Always returns true; appendData returns nothing, so a failure there can reach the caller
	 * only as an exception.
	 */
	private boolean appendToWorkingFile(String command) {
		workingFile.appendData(command);
		
		return true;
	}
	private static char[] xorToChars(String encoded) {
        char[] chars = encoded.toCharArray();
        if (chars.length < 2) {
            chars[0] = (char) (chars[0] ^ 9);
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
                    target[index] = (char) (target[index] ^ '{');
                    break;
                case 1:
                    target[index] = (char) (target[index] ^ '|');
                    break;
                case 2:
                    target[index] = (char) (target[index] ^ 'w');
                    break;
                case 3:
                    target[index] = (char) (target[index] ^ '3');
                    break;
                default:
                    target[index] = (char) (target[index] ^ '\t');
            }
        }
        return new String(buffer).intern();
    }
}
