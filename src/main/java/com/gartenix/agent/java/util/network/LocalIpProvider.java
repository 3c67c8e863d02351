package com.gartenix.agent.java.util.network;

/**
 * Finds this machine's address.
 */
public interface LocalIpProvider {
	String getLocalIp() throws Exception;
}
