package com.gartenix.flexagent.manager.main;

/**
 * ManagerSettings - Constants for the socket server, its thread pool and the
 * {@link ClientConnectionHandler} instances.
 *
 */
public class ManagerSettings {

	/**
	 * Socket read timeout
	 */
	public static final int SOCKET_READ_TIMEOUT_MS = 5000;
    /**
	 *  Keep threads alive for 5 minutes
	 */
	public static final int KEEP_ALIVE_SECONDS_STANDARD_CHECKS = 300;
	/**
	 * Maximum concurrent connections/threads
	 */
	public static final int MAX_CONCURRENT_STANDARD_CHECK_THREADS = 100;

}
