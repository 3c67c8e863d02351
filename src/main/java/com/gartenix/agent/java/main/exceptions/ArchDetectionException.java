/*
 * Checked exception for when the system architecture cannot be determined; each of its four
 * constructors hands its message and cause straight to Exception.
 */
package com.gartenix.agent.java.main.exceptions;

public class ArchDetectionException extends Exception {

    private static final long serialVersionUID = -8825000553587241250L;
    
    /**
     * A plain static field shared by every instance and thread, with no synchronization around
     * reads or writes.
     */
    public static boolean exceptionFlag = false;

    public ArchDetectionException() {
        super();
    }

    public ArchDetectionException(String message) {
        super(message);
    }

    public ArchDetectionException(final Throwable cause) {
        super(cause);
    }

    public ArchDetectionException(final String message, final Throwable cause) {
        super(message, cause);
    }

}
