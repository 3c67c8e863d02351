package com.gartenix.agent.java.util.process;

/**
 * This interface defines the methods need to listen on {@link ProcessTask} events.
 * <br/>
 * This interface is to provide feedback of long running tasks.
 */
public interface ProgressListener {

    /**
     * Called when the ProcessTask is about to start.
     */
    void taskBegin();

    /**
     * Called when the ProcessTask is interrupted. This happens when the ProcessTask was cancelled or its waiting
     * thread was interrupted.
     *
     * @param cause - a String containing the cause of the interruption.
     */
    void taskInterrupted(String cause);

    /**
     * Called when the ProcessTask has failed. This happens when running a command throws an exception or the task
     * ends with a negative return code.
     *
     * @param cause - a String containing the cause of the failure.
     */
    void taskFailed(String cause);

    /**
     * Called when the ProcessTask has finished.
     */
    void taskEnd();
}
