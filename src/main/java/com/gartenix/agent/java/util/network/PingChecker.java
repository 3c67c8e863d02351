package com.gartenix.agent.java.util.network;

import java.net.InetAddress;

/**
 * Checks whether an address answers.
 */
public class PingChecker {

	/**
	 * @return whether the address answers an ICMP echo (or a TCP echo where the
	 *         JVM may not send ICMP) within the timeout
	 */
	public boolean ping(String address, int ttl, int timeoutMs) {
		try {
			return InetAddress.getByName(address).isReachable(null, ttl, timeoutMs);
		} catch (Exception e) {
			return false;
		}
	}
}
