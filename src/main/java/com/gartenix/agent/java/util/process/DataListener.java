package com.gartenix.agent.java.util.process;

/**
 * DataListener is used to listen to ProcessTask output.
 */
public interface DataListener {
    /**
     * Called when output is available from the running ProcessTask. This method is called on output of every line
     * written to the standard output stream of the running process.
     *
     * @param data
     */
    void processData(Object data);
    /**
     * Called when error data is available from the running ProcessTask. This method is called on output of every line
     * written to standard error stream of the running process.
     *
     * @param data
     */
    void processErrorData(Object data);
}
