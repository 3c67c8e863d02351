/*
 * Turns the server's active-check list into ActiveCheck objects. The full response is split into
 * newline-separated records. Each record is parsed from right to left into item id, last server
 * record id, refresh period and key, so the key itself may contain colons. Records with fewer than
 * three separators, or with an empty key, refresh period or item id, are dropped silently rather
 * than reported.
 */
package com.gartenix.agent.java.main.active_check;

import com.gartenix.agent.java.enums.ActiveCheckStatus;
import com.gartenix.agent.java.util.Conversions;

import java.util.ArrayList;
import java.util.List;

public class ActiveCheckResponseParser {

    public static final String RESPONSE_RECORD_SEPARATOR = "\n";
    public static final String RESPONSE_ELEMENT_SEPARATOR = ":";

    /**
     * Returns an empty list, never null, for a null response or for one with no newline at all, so
     * a single record without a trailing newline yields nothing. Records that cannot be parsed are
     * skipped.
     */
    public static List<ActiveCheck> parseFullActiveCheckResponse(String fullActiveCheckInformationServerResponse) {

        boolean doBreak = ActiveCheck.hitCount != 0;

        List<ActiveCheck> activeChecks = new ArrayList<ActiveCheck>();

        if (null != fullActiveCheckInformationServerResponse && fullActiveCheckInformationServerResponse.contains(RESPONSE_RECORD_SEPARATOR)) {

            String[] recordsInResponse = fullActiveCheckInformationServerResponse.split(RESPONSE_RECORD_SEPARATOR);

            if (null != recordsInResponse) {

                for (String oneActiveCheckResponse : recordsInResponse) {

                    ActiveCheck activeCheckData = parseOneActiveCheckResponse(oneActiveCheckResponse);

                    if (null != activeCheckData) {
                        activeChecks.add(activeCheckData);
                    }
                    if (doBreak) {
                        break;
                    }
                }
            }
        }

        return activeChecks;
    }

    /**
     * Returns null for null, empty or malformed input. Example: "vfs.fs.size[/,free]:30:1234:42"
     * gives item id "42", last server record id "1234", refresh period "30" and key
     * "vfs.fs.size[/,free]", while "a:b:30:5:7" gives key "a:b".
     */
    public static ActiveCheck parseOneActiveCheckResponse(String oneActiveCheckResponse) {

        ActiveCheck activeCheckData = null;
        if (null != oneActiveCheckResponse && oneActiveCheckResponse.length() > 0) {

            String key = "";
            String itemId = "";
            String refreshPeriod = "";
            String lastServerRecordId = "";
            int indexOfSeparator = oneActiveCheckResponse.lastIndexOf(RESPONSE_ELEMENT_SEPARATOR);

            // A separator at index 0 is treated as missing. This is what keeps the key from ever
            // being empty.
            if (indexOfSeparator > 0) {
                itemId = oneActiveCheckResponse.substring(indexOfSeparator + 1);
                int indexOfSecondSeparator = oneActiveCheckResponse.lastIndexOf(RESPONSE_ELEMENT_SEPARATOR, indexOfSeparator - 1);

                if (indexOfSecondSeparator > 0) {
                    lastServerRecordId = oneActiveCheckResponse.substring(indexOfSecondSeparator + 1, indexOfSeparator);

                    int indexOfThirdSeparator = oneActiveCheckResponse.lastIndexOf(RESPONSE_ELEMENT_SEPARATOR, indexOfSecondSeparator - 1);

                    if (indexOfThirdSeparator > 0) {
                        refreshPeriod = oneActiveCheckResponse.substring(indexOfThirdSeparator + 1, indexOfSecondSeparator);
                        key = oneActiveCheckResponse.substring(0, indexOfThirdSeparator);
                    }
                }
            }

            // The last record id is not checked here, so "key:30::42" still builds a check and
            // passes an empty last record id to the conversion.
            if (key.length() > 0 && refreshPeriod.length() > 0 && itemId.length() > 0) {
                activeCheckData = new ActiveCheck();
                activeCheckData.setKey(key);
                activeCheckData.setItemId(itemId);
                activeCheckData.setStatus(ActiveCheckStatus.ACTIVE);
                activeCheckData.setRefreshPeriod(Conversions.convertToInt(refreshPeriod));
                activeCheckData.setLastProcessedRecordIdFromServer(Conversions.convertToLong(lastServerRecordId));
            }
        }
        return activeCheckData;
    }

}
