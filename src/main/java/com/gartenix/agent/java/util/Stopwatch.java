/*
 * Counts whole seconds since start() through UnixTime.getNow(). Before start() is called, start is
 * zero, so elapsedSeconds returns the raw current time.
 */
package com.gartenix.agent.java.util;

import com.gartenix.agent.java.util.time.UnixTime;

public class Stopwatch {

    private int start = 0;

    public void start() {
        start = UnixTime.getNow();
    }

    public int elapsedSeconds() {
        return UnixTime.getNow() - start;
    }

}
