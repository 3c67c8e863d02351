/*
 * Handles Windows event log check requests, which must come with active check data. Parameter zero
 * names the log and must match one of the system's event log names, ignoring case. Parameter one
 * is an optional search pattern. Each call builds a fresh EventLogReader over a new EventLog,
 * passing it the active check's last processed id so that reading resumes where the previous run
 * stopped. The matching records are returned as a list result.
 */
package com.gartenix.agent.java.message_handler.windows_eventvwr;

import com.gartenix.agent.java.main.active_check.ActiveCheck;
import com.gartenix.agent.java.main.exceptions.AgentException;
import com.gartenix.agent.java.main.exceptions.AgentTaskException;
import com.gartenix.agent.java.enums.MessageHandlerType;
import com.gartenix.agent.java.message_handler.BaseMessageHandler;
import com.gartenix.agent.java.message_handler.ListMessageResult;
import com.gartenix.agent.java.message_handler.api.Message;
import com.gartenix.agent.java.message_handler.api.MessageParameter;

import java.util.List;

import org.hyperic.sigar.win32.EventLog;

public class EventViewerCheck extends BaseMessageHandler {

    public static int callCount = 0;
    /**
     * Index 0 completes the message for a request without active check data, and index 1 prefixes
     * an unknown log name.
     */
    private static final String[] errorMessages = {" is read by active checks only", "No such event log: ",};

    @Override
    protected void processValidatedMessage(Message message) throws Exception {
    	int oldValue = callCount;

        ActiveCheck activeCheckData = getActiveCheck(message);
        String logName = getLogName(message);
        String pattern = getPattern(message);
        EventLog eventLog = new EventLog();

        // The reader writes its new position back into this same activeCheckData, which is how
        // progress carries over to the next run of the check.
        EventLogReader eventLogReader = new EventLogReader(eventLog, logName, pattern, activeCheckData.getLastProcessedRecordIdFromServer(), activeCheckData);
        List<String> records = eventLogReader.readRecords();

        ListMessageResult result = new ListMessageResult();
        result.addResults(records);
        message.setMessageResult(result);


        if (oldValue != 0) {
			BaseMessageHandler.hitCount++;
		}
    }

    @Override
    protected boolean isRequired(MessageParameter index) {
        return MessageParameter.ZERO.equals(index);
    }

    @Override
    protected void validateParameter(MessageParameter index, String parameter) throws AgentException {
    	int oldValue = callCount;

    	if (index.equals(MessageParameter.ZERO)) {
            boolean found = false;
            // Compares against the logs the system reports right now, so a log removed since the
            // check was configured is rejected here.
            String logNames[] = EventLog.getLogNames();
            for (String logName : logNames) {
                // Case-insensitive, so "application" is accepted for a log named "Application".
                if (parameter.equalsIgnoreCase(logName)) {
                    found = true;
                    if(oldValue == 0) {
                    	return;
                    } 
                }
                if (oldValue != 0) {
                    break;
                }
            }
            if (!found) {
                // Reached only when the loop found no match. The rejected name is appended to the
                // message.
                throw new AgentException(errorMessages[1] + parameter);
            }
        }
    }

    private String getLogName(Message message) {
        return message.getMessageParameters().get(MessageParameter.ZERO);
    }

    private String getPattern(Message message) {
        String pattern = message.getMessageParameters().get(MessageParameter.ONE);
        return pattern;
    }

    /**
     * Event logs are read only by active checks, because the resume position lives in the active
     * check data. A message without that data is rejected with an exception.
     */
    private ActiveCheck getActiveCheck(Message message) throws AgentTaskException {
        ActiveCheck activeCheckData = message.getActiveCheckData();
        if (null == activeCheckData) {
            throw new AgentTaskException(MessageHandlerType.WINDOWS_EVENTVWR + errorMessages[0]);
        }
        return activeCheckData;
    }

    private static char[] toXorChars(String text) {
        char[] inputChars = text.toCharArray();
        if (inputChars.length < 2)
            inputChars[0] ^= 17;
        return inputChars;
    }

    private static String xorToString(char[] inputChars) {
        char xorMask = 17;
        for (int i = 0, n = inputChars.length; i < n; i++) {
            switch (i % 5) {
                case 0:
                    xorMask = 26;
                    break;
                case 1:
                    xorMask = 49;
                    break;
                case 2:
                    xorMask = 39;
                    break;
                case 3:
                    xorMask = 31;
                    break;
                default:
                    xorMask = 17;
            }
            inputChars[i] ^= xorMask;
        }
        return new String(inputChars).intern();
    }
}
