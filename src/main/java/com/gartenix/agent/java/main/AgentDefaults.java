package com.gartenix.agent.java.main;

/**
 * Simple class to hold default configuration values.
 *
 */
public class AgentDefaults {

    public static final int SOCKET_CONNECTION_TIMEOUT_MS   = 5000;
    public static final int SOCKET_READ_TIMEOUT_MS        = 5000;

	public static final int DEFAULT_SLEEP_TIME_SECONDS 	  = 60;
	
	/** Defaults values for check thread pools */	
	public static final int MAX_CONCURRENT_ACTIVE_CHECK_THREADS  = 100;
	public static final int MAX_CONCURRENT_STANDARD_CHECK_THREADS  = 100;
	public static final int KEEP_ALIVE_SECONDS_ACTIVE_CHECKS  = 300;
	public static final int KEEP_ALIVE_SECONDS_STANDARD_CHECKS  = 300;

	/** Defaults values for heartbeat thread pool */
    public static final int MAX_CONCURRENT_HEARTBEAT_SENDERS  = 5;
	
}
