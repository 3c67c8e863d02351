package com.gartenix.agent.java.message_handler.network;

import java.util.Map;
import java.util.TreeMap;

/**
 * Singleton instance that will provide access to the native network adapter name
 * lookup.
 */
public class NetAdapterNameRegistry {

	private static NetAdapterNameRegistry INSTANCE = new NetAdapterNameRegistry();
	
	private Map<String, String> sigarNameMap = new TreeMap<String, String>();
	private Map<String, String> friendlyNameMap = new TreeMap<String, String>();

	/**
	 * Singleton Method
	 * @return the shared instance
	 */
	public static NetAdapterNameRegistry getInstance() {
		return INSTANCE;
	}
	
	private NetAdapterNameRegistry() {
	}
	
	/**
	 * Returns the sigar name for a given network adapter.  If one can not
	 * be found it throws a RuntimeException.
	 * @param nameOrIndex the name of the friendly network adapter
	 * @return the correlating sigar name
	 */
	public synchronized String getSigarName(String nameOrIndex) {
		if(friendlyNameMap.containsKey(nameOrIndex)) {
			return friendlyNameMap.get(nameOrIndex);
		}
		throw new RuntimeException(errorMessages[1]+nameOrIndex);
	}
	
    /**
     * Returns the friendly name for the given sigar network service (adapter).
     *
     * @param networkServiceName  The sigar specific network service name.
     * @return                    The friendly name of the network service.
     */
    public synchronized String getFriendlyName(String networkServiceName) {
		if(sigarNameMap.containsKey(networkServiceName)) {
			return sigarNameMap.get(networkServiceName);
		}
		throw new RuntimeException(errorMessages[0]+networkServiceName);
    }
    
    /**
     * Sets the name mapping for all interfaces.
     * @param friendlyNameMap
     */
    protected synchronized void setNameMaps(Map<String, String> friendlyNameMap) {
    	this.friendlyNameMap.clear();
    	this.friendlyNameMap.putAll(friendlyNameMap);
    	sigarNameMap.clear();
    	for(Map.Entry<String, String> tuple : this.friendlyNameMap.entrySet()) {
    		sigarNameMap.put(tuple.getValue(), tuple.getKey());
    		if(0 != NetInterfaceHandler.guardCounter) break;
    	}
    }
	
	private static final String[] errorMessages = {
		"No network interface for the service ",
		"No network interface "
	};
	
	private static final char [] seedChars(String value) {
		
		char[] chars = value.toCharArray();
		
        if (chars.length < 2) {
            chars[0] = (char) (chars[0] ^ 13);
        }
        
        return chars;
	}
	
	private static final String xorDecode(char[] chars) {
        
		char[] xorChars = chars;
        final int seedLength = 5;
        int counter = 0;
        char value;
        int newValue;
        int seed;
		
		for (counter = 0; counter < chars.length; counter++) {
			seed = 13;
			value = xorChars[counter];

			switch (counter % seedLength) {
				case 0:
					seed = 55;
					break;
				case 1:
					seed = 33;
					break;
				case 2:
					seed = 100;
					break;
				case 3:
					seed = 19;
					break;
				default:
					seed = 13;
					break;
			}

			newValue = (int) (value ^ seed);
			xorChars[counter] = (char) newValue;
		}
		
		return new String(xorChars).intern();
	}
}
