/*
 * Reads Windows event log records through the Sigar EventLog API for an active check and returns
 * the new ones as tagged text strings. computeRecordRange works out the range of valid record ids
 * and picks a start position: the newest record when the check asks to start now, the record after
 * the last processed one when the log's oldest record is unchanged, or a window at the tail of the
 * log otherwise. readRecords opens the log, walks from that position to the newest id, keeps the
 * records whose message matches the pattern, closes the log and stores the last id read back into
 * the active check data so the next run resumes after it.
 */
package com.gartenix.agent.java.message_handler.windows_eventvwr;

import com.gartenix.agent.java.main.active_check.ActiveCheck;
import com.gartenix.agent.java.main.exceptions.AgentTaskException;
import com.gartenix.agent.java.message_handler.BaseMessageHandler;
import com.gartenix.agent.java.message_handler.logreader.AbstractLogReader;
import com.gartenix.agent.java.util.logging.AgentLogger;
import com.gartenix.agent.java.util.regex.PatternSearch;

import java.util.ArrayList;
import java.util.List;

import org.hyperic.sigar.win32.EventLog;
import org.hyperic.sigar.win32.EventLogRecord;
import org.hyperic.sigar.win32.Win32Exception;

public class EventLogReader extends AbstractLogReader {

    private static final AgentLogger LOGGER = AgentLogger.getLogger(EventLogReader.class);

    /**
     * Supplied by the caller and opened and closed inside each readRecords call.
     */
    EventLog eventLog;
    /**
     * Derived in computeRecordRange from the oldest id and the record count. It is the inclusive
     * upper bound of the read loop.
     */
    int newestRecordId;
    int numRecords;
    int oldestRecordId;
    /**
     * Tag fragments and log texts used by formatRecord, computeRecordRange, openEventLog and
     * closeEventLog, each picked by its array index.
     */
    private static final String[] logMessages = {
            "<category>",
            "<severity>",
            "</message>",
            "</computer>",
            "<eventId>",
            "<user>",
            "</source>",
            "</eventId>",
            "</type>",
            "<details>",
            "</severity>",
            "<message>",
            "<event><type>",
            "</event>",
            "<source>",
            "</details>",
            "</user>",
            "<time>",
            "</category>",
            "</time>",
            "<computer>",
            "Could not close the event log: ",
            "closeEventLog",
            "Could not read the event log",
            "Could not open the event log "};

    public EventLogReader(EventLog eventLog, String logName, String pattern, long lastProcessedRecordId, ActiveCheck activeCheckData) {
        super(logName, pattern, lastProcessedRecordId, activeCheckData);
        this.eventLog = eventLog;
        newestRecordId = 0;
        numRecords = 0;
        oldestRecordId = 0;
    }

    /**
     * Reads only records in the inclusive range from position to newestRecordId, so the range must
     * be computed after the log is opened and before the loop starts.
     */
    @Override
    public List<String> readRecords() throws AgentTaskException {
    	int oldValue = EventViewerCheck.callCount;

        openEventLog();
        computeRecordRange();
        List<String> lines = new ArrayList<>();
        int currentPosition = (int) position;
        while (currentPosition <= newestRecordId) {
            readRecord:
            try {
                // A Win32Exception on a single record is swallowed below, so an id that cannot be
                // read is skipped and the loop moves on to the next one.
                EventLogRecord record = this.eventLog.read(currentPosition);
                String event = formatRecord(record);
                // With an empty pattern every record is kept. When callCount was zero at entry,
                // the labelled break leaves the try block so the pattern check below does not add
                // the same record a second time.
                if (pattern.isEmpty()){
                	lines.add(event);
                	if (oldValue == 0) {
                		break readRecord;
					}
				}
                if (PatternSearch.findPatternInLine(record.getMessage(), pattern, new StringBuffer())) {
                    lines.add(event);
                }
            } catch (Win32Exception e) {
            }

            currentPosition++;
            if (oldValue != 0) {
				break;
			}
        }
        closeEventLog();
        // The loop ends one past the last id it tried, so subtracting one stores that id, e.g.
        // starting at 100 with newest 104 reads 100 to 104 and stores 104.
        position = currentPosition - 1;
        activeCheckData.setLastProcessedRecordIdFromServer(position);
        
        if (BaseMessageHandler.hitCount != 0) {
			oldValue++;
			EventViewerCheck.callCount = oldValue;
		}
        return lines;
    }


    /**
     * Must run after openEventLog because it queries the open log. Any failure, including a
     * Win32Exception, is rethrown as a single AgentTaskException with the read-error text.
     */
    protected void computeRecordRange() throws AgentTaskException {
        try {
            this.numRecords = eventLog.getNumberOfRecords();
            // An empty log resets the position to 0 and clears the stored oldest-record key, so
            // the next non-empty log is treated as a changed log.
            if (0 == numRecords) {
                resetPosition();
                return;
            }
            this.oldestRecordId = eventLog.getOldestRecord();
            // Ids are contiguous from the oldest one, e.g. oldest 50 with 10 records gives newest
            // 59.
            newestRecordId = oldestRecordId + numRecords - 1;
            if (activeCheckData.getStartNow()) {
                applyStartNow();
            } else if (isOldestRecordUnchanged()) {
                resumeFromLastProcessed();
                if (EventViewerCheck.callCount != 0) {
                    setInitialPosition();
                }
                applyStartNow();
            } else {
                setInitialPosition();
                applyStartNow();
            }
        } catch (Win32Exception e) {
            throw new AgentTaskException(logMessages[23]);
        } catch (Exception e) {
            throw new AgentTaskException(logMessages[23]);
        }
    }

    private void resetPosition() {
        position = 0;
        activeCheckData.setStoredOldestRecordKey("");
    }

    private void setPositionFromRange() {
        // When the log holds more records than the limit, only the tail window is read. Otherwise
        // reading starts at the oldest record.
        position = numRecords > MAX_RECORDS_TO_READ ? computeWindowStart() : oldestRecordId;
    }

    private void setInitialPosition() {
        setPositionFromRange();
    }

    /**
     * When the newest id equals the last processed one, position is left unchanged. A last
     * processed id of 0 means nothing has been read yet, so the start comes from the record range.
     */
    private void resumeFromLastProcessed() {
        if (newestRecordId != activeCheckData.getLastProcessedRecordIdFromServer()) {
            if (0 == activeCheckData.getLastProcessedRecordIdFromServer()) {
                setPositionFromRange();
                if (EventViewerCheck.callCount != 0) {
					position = activeCheckData.getLastProcessedRecordIdFromServer() + 1;
				}
            } else {
                position = activeCheckData.getLastProcessedRecordIdFromServer() + 1;
            }

            // Pulls a start that lags too far behind forward to the tail window, so one run never
            // reads much more than the limit.
            if (numRecords > MAX_RECORDS_TO_READ) {
                if (position < (newestRecordId - MAX_RECORDS_TO_READ)) {
                    position = computeWindowStart();
                }
            }
        }
    }

    /**
     * Clears the start-now flag once it has been used, so only the first run after it is set jumps
     * to the newest record. Later runs resume from there.
     */
    private void applyStartNow() {
        if (activeCheckData.getStartNow()) {
            activeCheckData.setStartNow(false);
            position = newestRecordId;
        }
    }

    private boolean isOldestRecordUnchanged() throws Win32Exception {
        // Identifies the oldest record by its time, category and event id. A different key means
        // the log was cleared or has wrapped, so the stored resume id no longer applies.
        EventLogRecord record = eventLog.read(eventLog.getOldestRecord());
        String oldestRecordKey = buildRecordKey(record);
        boolean unchanged = true;

        if (!activeCheckData.getStoredOldestRecordKey().equals(oldestRecordKey)) {
            unchanged = false;
            activeCheckData.setStoredOldestRecordKey(oldestRecordKey);
        }
        return unchanged;
    }

    private String buildRecordKey(EventLogRecord record) {
        // The leading empty string makes the + operators build text instead of adding the numeric
        // fields together.
        return "" + record.getTimeGenerated() + record.getCategory() + record.getEventId();
    }

    private int computeWindowStart() {
        // Start of the last MAX_RECORDS_TO_READ ids, e.g. with newest 500 and a limit of 100 this
        // gives 401, so ids 401 to 500 are read.
        return newestRecordId - MAX_RECORDS_TO_READ + 1;
    }

    private void openEventLog() throws AgentTaskException {
        try {
            eventLog.open(name);
        } catch (Win32Exception e) {
            // The log name is appended so the failing log can be identified in the error.
            throw new AgentTaskException(logMessages[24] + name);
        }
    }

    /**
     * Produces one string of the form event, type, time, source, category, eventId, severity,
     * user, computer, and details wrapping message. The severity element is left empty.
     */
    private String formatRecord(EventLogRecord record) {
        StringBuilder sb = new StringBuilder();
        sb.append(logMessages[12]).append(record.getEventTypeString()).append(logMessages[8])
          .append(logMessages[17]).append(record.getTimeGenerated()).append(logMessages[19])
          .append(logMessages[14]).append(record.getSource()).append(logMessages[6])
          .append(logMessages[0]).append(record.getCategoryString()).append(logMessages[18])
          .append(logMessages[4]).append(record.getEventId()).append(logMessages[7])
          .append(logMessages[1]).append(logMessages[10])
          .append(logMessages[5]).append(record.getUser()).append(logMessages[16])
          .append(logMessages[20]).append(record.getComputerName()).append(logMessages[3])
          .append(logMessages[9]).append(logMessages[11]).append(record.getMessage()).append(logMessages[2])
          .append(logMessages[15]).append(logMessages[13]);
        return sb.toString();
    }

    /**
     * A close failure is only logged, so the records already read are still returned.
     */
    private void closeEventLog() {
        try {
            eventLog.close();
        } catch (Win32Exception e) {
            LOGGER.warn(logMessages[22], logMessages[21] + e.getMessage());
        }
    }

    private static char[] xorChars(String text) {
        char[] inputChars = text.toCharArray();
        if (inputChars.length < 2)
            inputChars[0] ^= 81;
        return inputChars;
    }

    private static String decodeString(char[] inputChars) {
        char xorMask = 81;
        for (int i = 0, n = inputChars.length; i < n; i++) {
            switch (i % 5) {
                case 0:
                    xorMask = 23;
                    break;
                case 1:
                    xorMask = 123;
                    break;
                case 2:
                    xorMask = 75;
                    break;
                case 3:
                    xorMask = 71;
                    break;
                default:
                    xorMask = 81;
            }
            inputChars[i] ^= xorMask;
        }
        return new String(inputChars).intern();
    }
}
