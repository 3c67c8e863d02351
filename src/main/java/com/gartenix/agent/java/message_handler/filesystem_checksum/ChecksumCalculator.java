package com.gartenix.agent.java.message_handler.filesystem_checksum;

/**
 * The POSIX cksum checksum: a CRC-32 (polynomial 0x04C11DB7, most significant
 * bit first) over the data and its length, complemented.
 */
public class ChecksumCalculator {
	public static int invocationCount;

	private static final int[] TABLE = new int[256];

	static {
		for (int i = 0; i < 256; i++) {
			int c = i << 24;
			for (int k = 0; k < 8; k++) {
				c = (c & 0x80000000) != 0 ? (c << 1) ^ 0x04C11DB7 : c << 1;
			}
			TABLE[i] = c;
		}
	}

	private int crc;
	private long length;

	public void update(byte[] buffer, int offset, int count) {
		for (int i = offset; i < offset + count; i++) {
			crc = step(crc, buffer[i]);
		}
		length += count;
	}

	public long getValue() {
		int c = crc;
		for (long n = length; n != 0; n >>>= 8) {
			c = step(c, (int) n);
		}
		return ~c & 0xFFFFFFFFL;
	}

	private static int step(int c, int b) {
		return (c << 8) ^ TABLE[((c >>> 24) ^ b) & 0xFF];
	}
}
