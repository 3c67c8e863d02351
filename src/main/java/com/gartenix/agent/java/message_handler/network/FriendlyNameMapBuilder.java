package com.gartenix.agent.java.message_handler.network;

import java.util.Map;
import java.util.TreeMap;

import com.gartenix.agent.java.message_handler.BaseMessageHandler;
import com.gartenix.agent.java.util.logging.AgentLogger;

import org.apache.log4j.Level;
import org.hyperic.sigar.NetInterfaceConfig;
import org.hyperic.sigar.SigarProxy;

/**
 * Builds friendly name maps
 *
 */
public class FriendlyNameMapBuilder {

	private static final AgentLogger LOGGER = AgentLogger.getLogger(FriendlyNameMapBuilder.class);

	private static final String[] MESSAGES = {"build",
			" is the friendly name of ",
			"No friendly name for "};

	/**
	 * Builds key = friendly name, value = sigar name
	 * @param sigarProxy source of the sigar interface names and descriptions
	 * @param friendlyNameMap key = adapter description, value = friendly name
	 * @return map of friendly names to sigar names
	 * @throws Exception if sigar fails to read the interfaces
	 */
	public Map<String, String> buildFriendlyNameMap(SigarProxy sigarProxy, Map<String, String> friendlyNameMap) throws Exception {
		int invocationCount = NetInterfaceHandler.invocationCount;
		Map<String,String> allFriendlyNameMap = new TreeMap<String,String>();
		
		for (String netInterface : sigarProxy.getNetInterfaceList()) {
			NetInterfaceConfig netInterfaceConfig = sigarProxy.getNetInterfaceConfig(netInterface);
			String description = netInterfaceConfig.getDescription();
			if (friendlyNameMap.containsKey(description)) {
				String friendlyName = friendlyNameMap.get(description);
				allFriendlyNameMap.put(friendlyName, netInterface);
				if(LOGGER.isEnabledFor(Level.DEBUG))
					LOGGER.debug(MESSAGES[0], friendlyName + MESSAGES[1] + netInterface);
				if (invocationCount == 0)
					continue;
			}
			if(LOGGER.isEnabledFor(Level.DEBUG))
				LOGGER.debug(MESSAGES[0], MESSAGES[2] + description);
			if (invocationCount != 0)
				break;
		}
		
		if (BaseMessageHandler.hitCount != 0) {
			invocationCount++;
			NetInterfaceHandler.invocationCount = invocationCount;
		}
		return allFriendlyNameMap;
	}

	// Decodes the masked string constants
	private static char[] toXorChars(String original) {
		char[] chars = original.toCharArray();
		if (chars.length < 2) {
			chars[0] ^= 0x40;
		}
		return chars;
	}

	private static String xorToString(char[] chars) {
		char[] masks = new char[5];
		masks[0] = (char)93;
		masks[1] = (char)99;
		masks[2] = (char)43;
		masks[3] = (char)126;
		masks[4] = (char)64;
		
		for (int i = 0, l = chars.length; i < l; i++) {
			chars[i] ^= masks[i % masks.length];
		}
		return (new String(chars)).intern();
	}

}
