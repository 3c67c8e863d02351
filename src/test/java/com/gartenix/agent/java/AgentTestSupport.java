package com.gartenix.agent.java;

import java.io.File;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.function.Predicate;

import com.gartenix.agent.java.util.protocol.MessageBuilder;
import com.gartenix.agent.java.util.protocol.MessageReader;

/**
 * Test helpers: configs, free loopback ports, framed requests and recorded lines.
 */
public class AgentTestSupport {

	public static String prop(String key, String value) {
		return "<prop><key>" + key + "</key><value>" + value + "</value></prop>";
	}

	public static int freePort() throws Exception {
		try (ServerSocket s = new ServerSocket(0)) {
			return s.getLocalPort();
		}
	}

	/**
	 * Writes dir/agent.xml for an agent listening on 127.0.0.1:listenPort with its files in dir;
	 * the properties in more come last and so override these.
	 */
	public static File agentConfig(File dir, int listenPort, String more) throws Exception {
		File config = new File(dir, "agent.xml");
		Files.write(config.toPath(), ("<configuration><general_properties>" + prop("SERVER", "127.0.0.1")
				+ prop("SERVER_PORT", "1") + prop("LISTEN_IP", "127.0.0.1") + prop("LISTEN_PORT", "" + listenPort)
				+ prop("DISABLE_ACTIVE", "1") + prop("PID_FILE", dir + "/agent.pid") + prop("LOG_FILE", dir + "/agent.log")
				+ prop("TEMP_FILE_LOCATION", dir.getPath()) + more + "</general_properties></configuration>").getBytes());
		return config;
	}

	/** Sends one framed request to 127.0.0.1:port and returns the answer's payload. */
	public static String request(int port, String payload) throws Exception {
		try (Socket socket = new Socket("127.0.0.1", port)) {
			socket.getOutputStream().write(MessageBuilder.buildCompleteMessageFor(payload));
			return new String(new MessageReader(5000).readMessageFrom(socket.getInputStream()), StandardCharsets.UTF_8);
		}
	}

	/** Waits for a line of the record file that matches. */
	public static String awaitLine(File record, Predicate<String> match, int seconds) throws Exception {
		for (int i = 0; i < seconds * 4; i++) {
			for (String line : lines(record)) {
				if (match.test(line)) {
					return line;
				}
			}
			Thread.sleep(250);
		}
		throw new AssertionError("nothing recorded in " + seconds + " s: " + lines(record));
	}

	public static List<String> lines(File record) throws Exception {
		return record.exists() ? Files.readAllLines(record.toPath()) : List.of();
	}
}
