package com.gartenix.agent.java.util.process;

/**
 * ProcessTask is an interface that defines a task implementation. A ProcessTask instance can be used to run a system
 * process. The ProcessTask provides support for listeners.
 */
public interface ProcessTask extends Runnable {
    /**
     * Adds a new DataListener that will be notified when command output arrives.
     *
     * @param listener - a DataListener instance
     */
    void addDataListener(DataListener listener);
    /**
     * Removes the specified DataListener.
     *
     * @param listener - a DataListener instance
     * @return true if the listener was removed from the list, false otherwise.
     */
    boolean removeDataListener(DataListener listener);

    /**
     * Adds a new ProgressListener that will be notified when a ProcessTask event occurs.
     *
     * @param listener - a ProgressListener instance
     */
    void addProgressListener(ProgressListener listener);
    /**
     * Removes the specified ProgressListener.
     *
     * @param listener - a ProgressListener instance
     * @return true if the listener was removed from the list, false otherwise.
     */
    boolean removeProgressListener(ProgressListener listener);

    /**
     * Cancels the task and destroys the running process, which ends the pending reads of the stdout/stderr
     * streams and the pending waitFor call.
     */
    void cancel();
}
