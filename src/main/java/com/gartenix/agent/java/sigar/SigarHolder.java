/*
 * Holds a single DecoratingSigarProxy around a new Sigar, built eagerly when the class
 * initializes, and hands it out from getInstance so every caller shares its lock.
 */
package com.gartenix.agent.java.sigar;

import org.hyperic.sigar.Sigar;
import org.hyperic.sigar.SigarProxy;

public final class SigarHolder {

	private static final SigarHolder INSTANCE = new SigarHolder();
	private SigarProxy sigar;
	public static int flag;

	/**
	 * Returns the shared SigarProxy instance.
	 * @return a wrapped SigarProxy instance.
	 */
	public static SigarProxy getInstance(){
		return INSTANCE.getSigar();
	}

	private SigarProxy getSigar() {
		return sigar;
	}

	private SigarHolder() {
		sigar = new DecoratingSigarProxy(new Sigar());
	}
}
