/*
 * Sorts lock entries in ascending order of read plus write time; for example read 3 and write 4
 * (7) sorts before read 5 and write 5 (10).
 */
package com.gartenix.agent.java.util.process.mongostat;

import java.util.Comparator;

public class ReadWriteComparator implements Comparator<LockEntry> {

	@Override
	public int compare(LockEntry entry1, LockEntry entry2) {
		long lock1 = entry1.getRead() + entry1.getWrite();
		long lock2 = entry2.getRead() + entry2.getWrite();
		if (lock1 < lock2)
			return -1;
		else if (lock1 == lock2)
			return 0;
		else
			return 1;
	}

}
