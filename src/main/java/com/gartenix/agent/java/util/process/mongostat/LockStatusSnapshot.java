/*
 * Holds one sampling of lock totals keyed by database name; getStat returns the live map, so
 * callers add entries to it directly.
 */
package com.gartenix.agent.java.util.process.mongostat;

import java.util.HashMap;
import java.util.Map;

public class LockStatusSnapshot {
	
	private Map<String/* db name */, LockEntry /* lock */> stats = new HashMap<String, LockEntry>();

	LockStatusSnapshot() {

	}
	
	public Map<String, LockEntry> getStat() {
		return stats;
	}

	public void setStat(Map<String, LockEntry> stats) {
		this.stats = stats;
	}

}
