/*
 * Runs one request and response exchange against a TCP service and returns "1" for success or "0"
 * for failure, as a string. processServiceCheck opens a socket with the given timeout, writes the
 * request, reads the response, then writes the terminate string and flushes. Any exception, a
 * timeout included, turns into "0", and the finally block closes the reader, writer and socket.
 * readResponse polls the reader instead of blocking on it, sleeping two milliseconds between polls
 * until a line arrives or the timeout runs out. Socket timeouts also increment the agent's timeout
 * metric.
 */
package com.gartenix.agent.java.message_handler.network_tcp_service_check;

import com.gartenix.agent.java.message_handler.agent_metrics.AgentMetrics;
import com.gartenix.agent.java.util.logging.AgentLogger;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import org.apache.log4j.Level;

public class ServiceCheckProcessor {
	private static final AgentLogger LOGGER = AgentLogger.getLogger(ServiceCheckProcessor.class);
	public static final String GOOD_RESULT = "1";
	public static final String FAILED_RESULT= "0";
	/**
	 * Index 0 is the debug log tag; index 1 prefixes the unexpected-response message.
	 */
	private static final String[] messages = {"processServiceCheck",
			"Unexpected response from "};


	public String processServiceCheck(ServiceCheckData serviceCheckData, int timeout) {
		Socket socket = null;
		BufferedReader reader = null;
		BufferedWriter writer = null;
		// Starts as failed, so an exception before readResponse returns still yields "0".
		String result = FAILED_RESULT;
		try {
			// The same timeout in milliseconds bounds both the connect and the response wait.
			socket = openSocket(serviceCheckData.getIp(), serviceCheckData.getPort(), timeout);
			writer = new BufferedWriter(new OutputStreamWriter(socket.getOutputStream()));
			reader = new BufferedReader(new InputStreamReader(socket.getInputStream()));
			writeRequest(writer, serviceCheckData);
			result = readResponse(serviceCheckData, reader, timeout);
			// Sent only after the response has been judged, so a failure here turns an already
			// matched "1" into "0".
			writeTerminateString(writer, serviceCheckData);
		} catch (SocketTimeoutException e) {
			result = FAILED_RESULT;
			AgentMetrics.getInstance().incrementAttributeTimeoutCount();
			if (LOGGER.isEnabledFor(Level.DEBUG)) {
				LOGGER.debug(messages[0], e.getMessage());
			}
		} catch (Exception e) {
			result = FAILED_RESULT;
			if (LOGGER.isEnabledFor(Level.DEBUG)) {
				LOGGER.debug(messages[0], e.getMessage());
			}
		} finally {
			closeQuietly(reader, writer, socket);
		}

		return result;
	}

	/**
	 * Each close has its own try, so a failure closing the reader still lets the writer and socket
	 * close.
	 */
	private void closeQuietly(BufferedReader reader, BufferedWriter writer, Socket socket) {

		//close reader
		try {
			if (reader != null) {
				reader.close();
			}
		} catch (Exception ignored) {
			//ignored
		}

		//close writer
		try {
			if (writer != null) {
				writer.close();
			}
		} catch (Exception ignored) {
			//ignored
		}
		//close socket
		try {
			if (socket != null) {
				socket.close();
			}
		} catch (Exception ex) {
			//ignored
		}
	}


	private void writeRequest(BufferedWriter writer, ServiceCheckData protocolData) throws Exception {
		writer.write(protocolData.getRequest(), 0, protocolData.getRequest().length());
	}

	private void writeTerminateString(BufferedWriter writer, ServiceCheckData protocolData) throws Exception {
		// The flush pushes everything still buffered in the writer out to the socket.
		writer.write(protocolData.getTerminateString(), 0, protocolData.getTerminateString().length());
		// sent now: closing the reader first closes the socket
		writer.flush();
	}

	private String readResponse(ServiceCheckData protocolData, BufferedReader reader, int timeout) throws Exception {
		// Defaults to success, so a blank expected response returns "1" without reading anything.
		String result = GOOD_RESULT;
		String errMessage = null;

		// Snapshot of the shared counter: when it is zero, the first mismatched line ends the loop
		// at once; otherwise reading goes on, and a later matching line ends the loop, though
		// result stays "0" once a mismatch has set it.
		int i = ServiceCheckData.counter;

		//treat as true if no response is expected
		if (!isBlank(protocolData.getExpectedResponse())) {
			//read response
			String inputString = null;

			long readStart = System.currentTimeMillis();

			while (true) {
				// ready() avoids blocking when no data is buffered, so the loop can keep checking
				// the timeout.
				if (reader.ready()) {
					inputString = reader.readLine();
					// A null (end of stream) or empty line is thrown as a timeout, which
					// processServiceCheck turns into "0" and counts as a timeout.
					throwIfTimedOut(inputString); //-----------------------------------> exit method
					// the first line decides
					if (!isBlank(inputString) && -1 != inputString.indexOf(protocolData.getExpectedResponse())) {
						break;
					}
					result = FAILED_RESULT;
					errMessage = messages[1] + protocolData.getProtocolName();
					if (i == 0) {
						break;
					}
				}

				//check timeout
				boolean shouldWaitForResponse = shouldKeepWaiting(readStart, inputString, timeout);
				if (shouldWaitForResponse) {
					Thread.sleep(2);
				}
				//verify response if timeout or data exists
				if (!shouldWaitForResponse) {
					// Reached when the wait ends, either because a line arrived or because time
					// ran out with nothing read.
					if (isBlank(inputString) || -1 == inputString.indexOf(protocolData.getExpectedResponse())) {
						result = FAILED_RESULT;
						errMessage = messages[1] + protocolData.getProtocolName();
					}
					break;
				}
			}

		}
		if (!isBlank(errMessage) && LOGGER.isEnabledFor(Level.DEBUG)) {
			LOGGER.debug(messages[0], errMessage);
		}
		return result;
	}

	private void throwIfTimedOut(String inputString) throws SocketTimeoutException {
		if (isBlank(inputString)) {
			throw new SocketTimeoutException();
		}
	}

	private Socket openSocket(String ip, int port, int timeout) throws UnknownHostException, IOException {
		Socket socket = new Socket();
		// Resolves host names as well as literal IPs; an unresolvable name throws
		// UnknownHostException, which the caller reports as "0".
		InetAddress inetAddress = InetAddress.getByName(ip);
		InetSocketAddress endpoint = new InetSocketAddress(inetAddress, port);
		// Disables Nagle's algorithm, so small writes go out without delay once they reach the
		// socket.
		socket.setTcpNoDelay(true);
		socket.connect(endpoint, timeout);
		return socket;
	}

	/**
	 * Only null and "" count as blank; a line of spaces does not.
	 */
	private boolean isBlank(String str) {
		if (null == str || str.isEmpty()) {
			return true;
		}
		return false;
	}

	private boolean shouldKeepWaiting(final long readStart, String inputString, int timeout) {
		// True only while no line has been read and the elapsed time is at most the timeout; for
		// example, at 300 ms with a 500 ms timeout and nothing read, it returns true.
		return (inputString == null || inputString.isEmpty()) && (System.currentTimeMillis() - readStart) <= timeout;
	}

	private static char[] toXorChars(String str) {
		char[] charArray = str.toCharArray();

		if (charArray.length < 2) {
			charArray[0] ^=  32;
		}

		return charArray;
	}

	private static String xorDecode(char[] values) {
		char[] xor = values;
		for (int i = 0;i < xor.length; i++) {
			int mask = 32;
			switch (i%5) {
				case 0:
					mask = 75;
					break;
				case 1:
					mask = 95;
					break;
				case 2:
					mask = 61;
					break;
				case 3:
					mask = 5;
					break;

			}

			xor[i] = (char) (xor[i] ^ mask);
		}
		return new String(xor).intern();
	}
}
