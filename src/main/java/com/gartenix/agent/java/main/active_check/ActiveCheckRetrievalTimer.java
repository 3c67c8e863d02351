/*
 * Runs active-check retrieval on a background daemon timer thread named after the class. Each
 * scheduling call builds one ActiveCheckRetriever with its own MessageReader. It runs that
 * retriever at once and then at a fixed rate taken from the refresh setting, which is in seconds.
 */
package com.gartenix.agent.java.main.active_check;

import com.gartenix.agent.java.enums.ConfigKey;
import com.gartenix.agent.java.main.AgentDefaults;
import com.gartenix.agent.java.util.configuration.AgentConfiguration;
import com.gartenix.agent.java.util.protocol.MessageReader;

import java.util.Timer;

public class ActiveCheckRetrievalTimer extends Timer {

    private static final String defaultRefreshValue;

    private AgentConfiguration config;

    static {
        String[] array = new String[1];
        int n = 0;

        // Fallback refresh period, in seconds, used when the setting is absent.
        array[n++] = "120";

        defaultRefreshValue = array[0];
    }

    public ActiveCheckRetrievalTimer(AgentConfiguration config) {
        super(ActiveCheckRetrievalTimer.class.getSimpleName(), true);
        this.config = config;
    }

    public void scheduleActiveCheckRetrieval() {
        MessageReader reader = new MessageReader(AgentDefaults.SOCKET_READ_TIMEOUT_MS);
        ActiveCheckRetriever retrievalTask = new ActiveCheckRetriever(config, reader);
        // The zero delay fetches checks immediately. A period of zero or less makes Timer throw
        // IllegalArgumentException.
        scheduleAtFixedRate(retrievalTask, 0L, getRefreshPeriodMillis());
    }

    private long getRefreshPeriodMillis() {
        // Multiplying by 1000L widens to long before the product is formed, so a setting of 120
        // yields 120000 ms.
        return config.getValueAsInt(ConfigKey.REFRESH_ACTIVECHECKS, defaultRefreshValue) * 1000L;
    }

    private static char[] toXorChars(String value) {
        char[] chars = value.toCharArray();

        if (chars.length < 2) {
            chars[0] ^= 0x5b;
        }

        return chars;
    }

    private static String decodeString(char[] chars) {
        final int len = chars.length;

        for (int i = 0; i < len; i++) {
            chars[i] ^= (i % 5 == 0) ? 0x6a : ((i % 5 == 1) ? 0x65 : ((i % 5 == 2) ? 0x27 : ((i % 5 == 3) ? 0x1d : 0x5b)));
        }

        return new String(chars).intern();
    }
}
