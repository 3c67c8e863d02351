/*
 * Refreshes the registry that maps adapter friendly names to sigar interface names. update asks
 * the friendly-name provider for a map from adapter description to friendly name. It passes that
 * map with the sigar proxy to FriendlyNameMapBuilder and stores the result in the
 * NetAdapterNameRegistry singleton.
 */
package com.gartenix.agent.java.message_handler.network;

import java.util.Map;

import com.gartenix.agent.java.util.logging.AgentLogger;

import org.hyperic.sigar.SigarProxy;

/**
 * Updates the adapter name registry with friendly name maps
 *
 */
public class NetAdapterUpdater {

	private static AgentLogger LOGGER = AgentLogger.getLogger(NetAdapterUpdater.class);

	private SigarProxy sigarProxy;
	private FriendlyNameMapBuilder mapBuilder;
	/**
	 * Supplies the description to friendly name map; it may return null.
	 */
	private NetAdapterFriendlyNameProvider netAdapterNativeInvocation;

	private static final String[] MESSAGES = {"update",
			"Could not read the adapter names: "};
	
	/**************************************************************************************************
	 * Public methods
	 *************************************************************************************************/
	
	public NetAdapterUpdater(SigarProxy sigarProxy, NetAdapterFriendlyNameProvider netAdapterNativeInvocation) {
		this.sigarProxy = sigarProxy;
		this.netAdapterNativeInvocation = netAdapterNativeInvocation;
		// One builder per updater, reused across update calls.
		this.mapBuilder = new FriendlyNameMapBuilder();
	}
	
	public void update() {
		Map<String,String> friendlyNameMap = netAdapterNativeInvocation.getNetAdapterFriendlyNameMap();
		// A null map skips the refresh, so the registry keeps whatever maps it already holds.
		if (null != friendlyNameMap) {
			try {
				Map<String,String> allFriendlyNameMap = mapBuilder.buildFriendlyNameMap(sigarProxy, friendlyNameMap);
				NetAdapterNameRegistry.getInstance().setNameMaps(allFriendlyNameMap);
			} catch (Exception e) {
				// Only the exception message is logged, without a stack trace. The registry is
				// left unchanged because setNameMaps is not reached.
				LOGGER.warn(MESSAGES[0], MESSAGES[1] + e.getMessage());
			}
		}
	}

	// Decodes the masked string constants
	private static char[] toXorChars(String original) {
		char[] chars = original.toCharArray();
		if (chars.length < 2) {
			chars[0] ^= 0x6c;
		}
		return chars;
	}

	private static String xorToString(char[] chars) {
		char[] masks = new char[5];
		masks[0] = (char)103;
		masks[1] = (char)6;
		masks[2] = (char)76;
		masks[3] = (char)26;
		masks[4] = (char)108;
		
		for (int i = 0, l = chars.length; i < l; i++) {
			chars[i] ^= masks[i % masks.length];
		}
		return (new String(chars)).intern();
	}
	
}
