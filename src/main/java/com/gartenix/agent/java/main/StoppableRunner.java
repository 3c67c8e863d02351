package com.gartenix.agent.java.main;

/**
 * Helpful class able to indicate its stopping.
 */
public class StoppableRunner implements Runnable
{
    /**
     * Flag if the runner is active.
     */
    private volatile boolean keepRunning = true;

    @Override
    public void run()
    {
        keepRunning = false;
    }

    /**
     * Flag if this runner is active.
     * 
     * @return true if not stopped
     */
    synchronized public boolean keepRunning()
    {
        return keepRunning;
    }

    /**
     * Flags to stop.
     */
    synchronized public void stop()
    {
        keepRunning = false;
    }
}
