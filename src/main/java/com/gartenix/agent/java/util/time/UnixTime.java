package com.gartenix.agent.java.util.time;

import com.gartenix.agent.java.util.logging.AgentLogger;

/**
 * <p>Service for Unix time.</p> 
 * <p>The Unix time is a system for describing a point in time, 
 * defined as number of seconds that have elapsed since 00:00:00 UTC, 
 * Thursday, January 1, 1970, minus leap seconds. 
 * This period of time is called Unix time or epoch time, and is widely 
 * used in Unix or Unix-like and many other computer systems.
 * 
 *
 */
public class UnixTime {

    /**Shared state counter; when non-zero, the logger's flow flag is toggled.*/
    public static int flowCounter;
    
    /**
     * Returns the current Unix time in seconds,
     * the number of seconds that have elapsed since 
     * 00:00:00 UTC, Thursday, January 1, 1970, minus leap seconds.
     * 
     * @return the current Unix time in seconds.
     */
    public static int getNow() {
        int counter = UnixTime.flowCounter;
        int now = (int) (System.currentTimeMillis() / 1000);
        if (counter != 0) {
            AgentLogger.flowFlag = !AgentLogger.flowFlag;
        }
        return now;
    }
}
