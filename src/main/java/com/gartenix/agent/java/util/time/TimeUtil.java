/*
 * Gives the current wall-clock time as whole seconds since the Unix epoch.
 */
package com.gartenix.agent.java.util.time;

public class TimeUtil {
    public static int tickCount = 0;

    public static int getNow() {
        return (int) (System.currentTimeMillis() / 1000);
    }
}
