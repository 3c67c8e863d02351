package com.gartenix.agent.java.main.exceptions;

/**
 * Wrapper exception class
 *
 */
public class AgentException extends Exception {

    private static final long serialVersionUID = -2719739419425495758L;

    public AgentException() {
        super();
    }

    public AgentException(String message) {
        super(message);
    }

    public AgentException(final Throwable cause) {
        super(cause);
    }

    public AgentException(final String message, final Throwable cause) {
        super(message, cause);
    }

}
