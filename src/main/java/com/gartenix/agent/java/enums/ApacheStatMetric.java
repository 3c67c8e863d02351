package com.gartenix.agent.java.enums;

/**
 * The Apache statistics read from the server-status page: the name the
 * apachestat item asks for and the pattern whose first group holds the value.
 */
public enum ApacheStatMetric implements Named {
	REQS_PER_SEC("reqs_per_sec", "([0-9.]+) requests/sec"),
	BYTES_PER_SEC("bytes_per_sec", "([0-9.]+ [kMG]?B)/second"),
	BYTES_PER_REQ("bytes_per_req", "([0-9.]+ [kMG]?B)/request");

	private final String name;
	private final String pattern;

	ApacheStatMetric(String name, String pattern) {
		this.name = name;
		this.pattern = pattern;
	}

	@Override
	public String getName() {
		return name;
	}

	public String getPattern() {
		return pattern;
	}
}
