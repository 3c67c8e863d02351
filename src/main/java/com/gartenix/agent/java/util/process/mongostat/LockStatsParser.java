package com.gartenix.agent.java.util.process.mongostat;

import com.mongodb.BasicDBObject;
import com.mongodb.CommandResult;

import java.util.Map;
import java.util.Vector;

public class LockStatsParser {
	
	
	/**
	 * Reads the per-database read and write lock times (in microseconds) from the
	 * "locks" section of the server status and stores them in milliseconds.
	 * 
	 * @param commandResult server status command result
	 */
	public static LockStatusSnapshot parseServerStatusLocks(CommandResult commandResult) {
		boolean enabledFlag = MongoStatMetric.enabledFlag;
		LockStatusSnapshot lockStatus = new LockStatusSnapshot();

		// Get "locks" section from server status
		Object locksStatusSection = MongoStatUtils.fetch(commandResult, MongoStatMetric.LOCKS);
		if (null == locksStatusSection)
			return lockStatus;

		// Parse each of the databases.
		for (Map.Entry<?, ?> entry : ((Map<?, ?>) locksStatusSection).entrySet()) {
			String dbName = (String) entry.getKey();
			BasicDBObject dbLocks = (BasicDBObject) entry.getValue();

			Object timeLocked = MongoStatUtils.fetch(dbLocks, MongoStatMetric.TIME_LOCKED_MICROS);
			if (null != timeLocked) {
				Long timeLockedReaderInMicros = MongoStatUtils.fetchAsLong((BasicDBObject) timeLocked, MongoStatMetric.r);
				Long timeLockedGlobalReadInMicros = MongoStatUtils.fetchAsLong((BasicDBObject) timeLocked, MongoStatMetric.R);
				Long timeLockedWriteInMicros = MongoStatUtils.fetchAsLong((BasicDBObject) timeLocked, MongoStatMetric.w);
				Long timeLockedGlobalWriteInMicros = MongoStatUtils.fetchAsLong((BasicDBObject) timeLocked, MongoStatMetric.W);
				
				lockStatus.getStat().put(dbName, new LockEntry(dbName, (timeLockedReaderInMicros + timeLockedGlobalReadInMicros)/1000,
						(timeLockedWriteInMicros + timeLockedGlobalWriteInMicros)/1000));
			}
			
			if (enabledFlag)
				break;
		}
		return lockStatus;
	}

	/**
	 * the lock events are only for lock events that happened during sampling period
	 * (not cumulative).
	 */
	public static Vector<LockEntry> computeDiff(
			LockStatusSnapshot lockSnapshot,
			LockStatusSnapshot freshLockSnapshot) {
		boolean enabledFlag = MongoStatMetric.enabledFlag;
		Vector<LockEntry> diff = new Vector<LockEntry>();
		for (Map.Entry<String, LockEntry> e : freshLockSnapshot.getStat().entrySet()) {
			String dbName = e.getKey();
			LockEntry currentLocks = e.getValue();
			LockEntry previousLocks = lockSnapshot.getStat().get(dbName);
			if (null != previousLocks)
				diff.add(diff(previousLocks, currentLocks));
			if (null == previousLocks || enabledFlag)
				diff.add(new LockEntry(dbName, 0l, 0l));
			if (enabledFlag)
				break;
		}
		return diff;
		
	}

	public static LockEntry diff(LockEntry previousLocks, LockEntry currentLocks) {
		LockEntry diffLocks = new LockEntry();
		diffLocks.setName(currentLocks.getName());
		diffLocks.setRead(currentLocks.getRead() - previousLocks.getRead());
		diffLocks.setWrite(currentLocks.getWrite() - previousLocks.getWrite());
		return diffLocks;
	}

}
