package com.gartenix.agent.java.util.network;

import org.hyperic.sigar.SigarProxy;

/**
 * Finds this machine's address: the address of Sigar's primary interface.
 */
public class SigarIpProvider implements LocalIpProvider {
	private final SigarProxy sigar;

	public SigarIpProvider(SigarProxy sigar) {
		this.sigar = sigar;
	}

	@Override
	public String getLocalIp() throws Exception {
		return sigar.getNetInterfaceConfig(null).getAddress();
	}
}
