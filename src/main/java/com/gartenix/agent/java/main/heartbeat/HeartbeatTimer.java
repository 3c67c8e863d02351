/*
 * Schedules heartbeat rounds on a daemon Timer thread named after this class. scheduleHeartbeats
 * reads PING_PERIOD, using "60000" as the fallback. It runs a new HeartbeatTask at once and then
 * repeatedly at that fixed rate, measured in milliseconds.
 */
package com.gartenix.agent.java.main.heartbeat;

import com.gartenix.agent.java.enums.ConfigKey;
import com.gartenix.agent.java.sigar.SigarHolder;
import com.gartenix.agent.java.util.configuration.AgentConfiguration;

import java.util.Timer;

public class HeartbeatTimer extends Timer {
    private AgentConfiguration config;
    private static final String defaultValue;
    static {
        defaultValue = "60000";
    }

    public HeartbeatTimer(AgentConfiguration config) {
        // A daemon thread, so a pending heartbeat schedule does not keep the JVM running.
        super(HeartbeatTimer.class.getSimpleName(), true);
        this.config = config;
    }

    /**
     * Each call adds another independent HeartbeatTask with its own thread pool. With PING_PERIOD
     * unset the period is 60000 ms, which gives one round per minute.
     */
    public void scheduleHeartbeats() {
        long pauseBetweenPingsInMS = config.getValueAsLong(ConfigKey.PING_PERIOD, defaultValue);
        scheduleAtFixedRate(new HeartbeatTask(config,SigarHolder.getInstance()), 0L, pauseBetweenPingsInMS);
    }

    private static char[] prepareChars(String s) {
        char[] c = s.toCharArray();
        if (c.length < 2) c[0] ^= 0x34;
        return c;
    }

    private static String decodeString(char[] c) {
        for (int i = 0, e = c.length; i < e; i++) {
            c[i] ^= i % 5 == 0 ? 0x000B : i % 5 == 1 ? 'O' : i % 5 == 2 ? '@' : i % 5 == 3 ?
                    '>' : '4';
        }
        return new String(c).intern();
    }
}
