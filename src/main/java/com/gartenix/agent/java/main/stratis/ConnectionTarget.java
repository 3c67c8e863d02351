package com.gartenix.agent.java.main.stratis;

import java.util.ArrayList;
import java.util.List;

/**
 * Where the cloud statistics are sent: the edge services' address, the
 * protocol and the HTTP and HTTPS ports to try.
 */
public class ConnectionTarget {
	private final String ip;
	private final ConnectionProtocol protocol;
	private List<Integer> httpPorts = new ArrayList<Integer>();
	private List<Integer> httpsPorts = new ArrayList<Integer>();

	public ConnectionTarget(String ip, ConnectionProtocol protocol) {
		this.ip = ip;
		this.protocol = protocol;
	}

	public String getIp() {
		return ip;
	}

	public ConnectionProtocol getProtocol() {
		return protocol;
	}

	public List<Integer> getHttpPorts() {
		return httpPorts;
	}

	public void setHttpPorts(List<Integer> httpPorts) {
		this.httpPorts = httpPorts;
	}

	public List<Integer> getHttpsPorts() {
		return httpsPorts;
	}

	public void setHttpsPorts(List<Integer> httpsPorts) {
		this.httpsPorts = httpsPorts;
	}
}
