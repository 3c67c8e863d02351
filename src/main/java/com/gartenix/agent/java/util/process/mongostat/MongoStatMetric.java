package com.gartenix.agent.java.util.process.mongostat;

/**
 * The mongostat metrics: each names its path in the serverStatus document
 * (dot separated) and answers the mongostat item under its lower-case name.
 */
public enum MongoStatMetric {
	FLUSHES("backgroundFlushing.flushes"),
	FAULTS("extra_info.page_faults"),
	IDX_MISS_PERCENT("indexCounters.missRatio"),
	CURRENT_QUEUE_READERS("globalLock.currentQueue.readers"),
	CURRENT_QUEUE_WRITERS("globalLock.currentQueue.writers"),
	ACTIVE_CLIENT_READERS("globalLock.activeClients.readers"),
	ACTIVE_CLIENT_WRITERS("globalLock.activeClients.writers"),
	CONN("connections.current"),
	SET("repl.setName"),
	INSERT("opcounters.insert"),
	QUERY("opcounters.query"),
	UPDATE("opcounters.update"),
	DELETE("opcounters.delete"),
	GETMORE("opcounters.getmore"),
	COMMAND("opcounters.command"),
	COMMAND_LOCAL("opcounters.command"),
	COMMAND_REPL("opcountersRepl.command"),
	MAPPED("mem.mapped"),
	VSIZE("mem.virtual"),
	RES("mem.resident"),
	GLOBAL_LOCK_TOTALTIME("globalLock.totalTime"),
	GLOBAL_LOCK_LOCKTIME("globalLock.lockTime"),
	LOCKED_PERCENT("globalLock.lockedPercent"),
	LOCKED_DB("locks.lockedDb"),
	UPTIME_MILLIS("uptimeMillis"),
	NETIN("network.bytesIn"),
	NETOUT("network.bytesOut"),
	TIME("localTime"),
	REPL("repl"),
	IS_MASTER("repl.ismaster"),
	SECONDARY("repl.secondary"),
	IS_REPLICASET("repl.isreplicaset"),
	ARBITER_ONLY("repl.arbiterOnly"),
	PASSIVES("repl.passives"),
	ME("repl.me"),
	SHARD_CURSOR_TYPE("shardCursorType"),
	LOCKS("locks"),
	TIME_LOCKED_MICROS("timeLockedMicros"),
	r("r"),
	R("R"),
	w("w"),
	W("W");

	public static boolean flag;
	public static boolean enabledFlag;

	private final String path;

	MongoStatMetric(String path) {
		this.path = path;
	}

	public String[] getKey() {
		return path.split("\\.");
	}

	public String getName() {
		return name().toLowerCase();
	}
}
