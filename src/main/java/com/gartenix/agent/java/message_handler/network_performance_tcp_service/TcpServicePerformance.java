/*
 * Times a TCP service check by reusing TcpServiceCheck's processing. If that check did not report
 * "0", the result is replaced with the elapsed wall-clock seconds, formatted to four decimals. The
 * start time is taken before super.processValidatedMessage, so the figure covers connecting,
 * sending and reading the response. A failed check keeps its "0" result. When the static flag is
 * true on entry, each call also increments hitCount.
 */
package com.gartenix.agent.java.message_handler.network_performance_tcp_service;

import com.gartenix.agent.java.message_handler.ValueMessageResult;
import com.gartenix.agent.java.message_handler.api.Message;
import com.gartenix.agent.java.message_handler.network_tcp_service_check.TcpServiceCheck;

import java.text.DecimalFormat;
import java.text.NumberFormat;

public class TcpServicePerformance extends TcpServiceCheck {

	public static boolean flag = false;

	private static final String DECIMAL_PATTERN;
	static {
		DECIMAL_PATTERN= "0.0000";
	}

	@Override
	protected void processValidatedMessage(Message message) throws Exception {
		boolean z = flag;
		// Taken before the parent check so the measured span includes the whole exchange.
		long currentTimeMillis = System.currentTimeMillis();
		super.processValidatedMessage(message);
		logElapsedTime(currentTimeMillis, message);
		if (z)
		{
			hitCount++;
		}
	}

	private void logElapsedTime( final long startTime, Message message) {
		// "0" is the failure value from ServiceCheckProcessor; only a successful check gets a
		// time.
		if (!"0".equals(message.getMessageResultString())) {
			// Example: a 1234 ms check gives 1.234 seconds, which the pattern formats as "1.2340".
			double elapsedSeconds = (System.currentTimeMillis() - startTime) / 1000.0;
			// DecimalFormat uses the default locale's symbols, so the decimal separator may be a
			// comma.
			NumberFormat decimalFormat = new DecimalFormat(DECIMAL_PATTERN);
			message.setMessageResult(new ValueMessageResult(decimalFormat.format(elapsedSeconds)));
		}
	}



	private static char[] toXorChars(String str) {
		char[] charArray = str.toCharArray();

		if (charArray.length < 2) {
			charArray[0] ^= 91;
		}

		return charArray;
	}

	private static String xorToString(char[] values) {
		char[] xor = values;
		for (int i = 0;i < xor.length; i++) {
			int mask = 91;
			switch (i%5) {
				case 0:
					mask = 33;
					break;
				case 1:
					mask = 117;
					break;
				case 2:
					mask = 36;
					break;
				case 3:
					mask = 126;
					break;

			}

			xor[i] = (char) (xor[i] ^ mask);
		}
		return new String(xor).intern();
	}
}
