package com.gartenix.agent.java.util.network;

import java.util.regex.Pattern;

/**
 * Checks dotted IPv4 addresses.
 */
public class IpValidator {
	private static final Pattern IP_V4 = Pattern
			.compile("^((25[0-5]|2[0-4][0-9]|1[0-9][0-9]|[1-9]?[0-9])\\.){3}(25[0-5]|2[0-4][0-9]|1[0-9][0-9]|[1-9]?[0-9])$");

	public boolean isValidIpV4(String address) {
		return null != address && IP_V4.matcher(address).matches();
	}
}
