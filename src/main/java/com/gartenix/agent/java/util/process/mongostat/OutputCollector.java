/*
 * Gathers the output of an external process for a reader. String lines from standard output go
 * into a list, except lines that start with "connected to", and string lines from standard error
 * are joined into one error text.
 */
package com.gartenix.agent.java.util.process.mongostat;

import com.gartenix.agent.java.util.process.DataListener;

import java.util.ArrayList;
import java.util.List;

public class OutputCollector implements DataListener {
    private static final String prefix = "connected to";
    /**
     * getData returns this list itself, so callers see lines added later.
     */
    private List<String> data = new ArrayList<String>();
    private StringBuilder errors = new StringBuilder();

    public List<String> getData() {
        return data;
    }

    public String getErrors() {
        return errors.toString();
    }

    @Override
    public void processData(Object data) {
        // Values that are not strings are dropped silently, as are status lines with the prefix.
        if ((data instanceof String) && !((String) data).startsWith(prefix)) {
            this.data.add((String) data);
        }
    }

    @Override
    public void processErrorData(Object line) {
        if (line instanceof String) {
            // Lines are appended with no separator, so several error lines run together in
            // getErrors.
            errors.append(line);
        }
    }

private static char[] decodeChars(String s) { char[] ca = s.toCharArray(); if (ca.length < 2) ca[0] ^= (char) 63; return ca; };
private static String decodeString(char[] chars) { for (int i = 0, l = chars.length; i < l; i++) chars[i] ^= (char) (i % 5 == 0 ? 17 : i % 5 == 1 ? 121 : i % 5 == 2 ? 11 : i % 5 == 3 ? 28 : 63); return new String(chars).intern(); };
}
