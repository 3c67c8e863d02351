package com.gartenix.agent.java.util.network;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;

import com.gartenix.agent.java.main.AgentDefaults;

/**
 * Checks hosts and ports, and whether a TCP port answers.
 */
public class PortChecker {

	/**
	 * @return whether the host name or address resolves
	 */
	public boolean isValidHost(String host) {
		if (null == host || host.isEmpty()) {
			return false;
		}
		try {
			InetAddress.getByName(host);
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	public boolean isValidPort(String port) {
		try {
			return isValidPort(Integer.parseInt(port));
		} catch (NumberFormatException e) {
			return false;
		}
	}

	private boolean isValidPort(int port) {
		return 0 < port && port <= 65535;
	}

	/**
	 * @return 1 when a TCP connection to the host and port opens, else 0
	 */
	public int portCheck(String host, int port) {
		try (Socket socket = new Socket()) {
			socket.connect(new InetSocketAddress(host, port), AgentDefaults.SOCKET_CONNECTION_TIMEOUT_MS);
			return 1;
		} catch (Exception e) {
			return 0;
		}
	}

	/**
	 * @return whether something listens on the port of this machine
	 */
	public boolean isPortAvailable(int port) {
		return isValidPort(port) && 1 == portCheck(InetAddress.getLoopbackAddress().getHostAddress(), port);
	}

	public boolean isValidServerAndPort(String host, int port) {
		return null != host && !host.isEmpty() && isValidPort(port);
	}
}
