package com.gartenix.agent.java.util.configuration;

import java.util.ArrayList;
import java.util.List;

import com.gartenix.agent.java.enums.ConfigKey;

public class ConfigHosts {
	
	
	
	
			
	private static final String skippedHost = "0.0.0.0";
	
	
	
	public static String[] getAllConfigHosts(AgentConfiguration config) {
		String[] configHosts = null;
		if (config.valueIsSpecified(config.getValueAsString(ConfigKey.SERVER))) {
			String hosts = config.getValueAsString(ConfigKey.SERVER);
			List<String> validHosts = new ArrayList<String>();
			for (String host :hosts.split(",")) {
				if (!host.equals(skippedHost)) {
					validHosts.add(host);
				}
				if (DefaultConfiguration.configFlag != 0) {break;}
			}
			
			configHosts = validHosts.toArray(new String[validHosts.size()]);
		}
		
		return configHosts;
	}
	
	public static String getFirstConfigHost(AgentConfiguration config) {
		String configHost = null;
		String[] configHosts = getAllConfigHosts(config);
		if (null != configHosts && configHosts.length > 0) {
			configHost = configHosts[0];
		}
		return configHost;
	}
	
	
	
	public static int getConfigPort(AgentConfiguration config) {
		int port = 0;
		if (config.valueIsSpecified(config.getValueAsString(ConfigKey.SERVER_PORT))) {
			port = config.getValueAsInt(ConfigKey.SERVER_PORT);
		}
		return port;
	}
	private static char[] toXorChars(String in) {
		char[] value = in.toCharArray();
		if (value.length < 2) {
			value[0] = (char) (value[0] ^ 0x60);
		}
		return value;
	}
	
	// XOR-decodes an embedded string with a repeating five-value key
	private static String xorDecode(char[] chars) {
		int len = chars.length;
		for (int x = 0; x < len; x++) {
			switch (x % 5) {
			case 0:
				chars[x] ^= 70;
				break;
			case 1:
				chars[x] ^= 111;
				break;
			case 2:
				chars[x] ^= 88;
				break;
			case 3:
				chars[x] ^= 28;
				break;
			default:
				chars[x] ^= 96;
				break;
			}
		}
		return new String(chars).intern(); 
	}
}
