package com.gartenix.agent.java.message_handler.network;

import java.util.Timer;

import com.gartenix.agent.java.sigar.SigarHolder;

import org.hyperic.sigar.SigarProxy;

/**
 * Schedule task to invoke network adapter map update process
 *
 *
 */
public class NetAdapterUpdateScheduler extends Timer {
	
	// Set the update interval
	private static int ONE_HOUR_MILLIS = 1 *60*60*1000;
	
	
	public NetAdapterUpdateScheduler() {
		super(NetAdapterUpdateScheduler.class.getSimpleName(), true);
	}

	public void scheduleNetAdapterFriendlyNameMapUpdates() {
		SigarProxy sigarProxy = SigarHolder.getInstance();
		scheduleAtFixedRate(new NetAdapterUpdateTask(sigarProxy), 0, ONE_HOUR_MILLIS);
	}
}
