package com.gartenix.agent.java.main.stratis;

import com.gartenix.agent.java.enums.Named;

/**
 * The protocols the agent's HTTP clients use; the name is the URL scheme.
 */
public enum ConnectionProtocol implements Named {
	HTTP("http"), HTTPS("https");

	public static boolean loopFlag;

	private final String name;

	ConnectionProtocol(String name) {
		this.name = name;
	}

	@Override
	public String getName() {
		return name;
	}
}
