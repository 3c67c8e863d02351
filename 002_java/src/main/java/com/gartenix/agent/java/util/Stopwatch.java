package com.gartenix.agent.java.util;

import com.gartenix.agent.java.util.time.TimeUtil;

public class Stopwatch
{
    private int start;

    public Stopwatch()
    {
        this.start = 0;
    }

    public void start()
    {
        this.start = TimeUtil.getNow();
    }

    public int elapsedSeconds()
    {
        return TimeUtil.getNow() - this.start;
    }
}
