package com.gartenix.agent.java.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.BeforeClass;
import org.junit.Test;

import com.gartenix.agent.java.util.protocol.MessageBuilder;
import com.gartenix.agent.java.util.protocol.MessageReader;

/**
 * The agent's command line and its own items, through FlexAgent.main and a
 * passive client on a free loopback port.
 */
public class AgentJobsTest {

	private static File dir;
	private static File config;
	private static int port;

	@BeforeClass
	public static void startAgent() throws Exception {
		dir = Files.createTempDirectory("agent").toFile();
		try (ServerSocket s = new ServerSocket(0)) {
			port = s.getLocalPort();
		}
		config = new File(dir, "agent.xml");
		Files.write(config.toPath(), ("<configuration><general_properties>" + prop("SERVER", "127.0.0.1")
				+ prop("SERVER_PORT", "1") + prop("LISTEN_IP", "127.0.0.1") + prop("LISTEN_PORT", "" + port)
				+ prop("DISABLE_ACTIVE", "1") + prop("PID_FILE", dir + "/agent.pid")
				+ prop("LOG_FILE", dir + "/agent.log") + prop("TEMP_FILE_LOCATION", dir.getPath())
				+ "</general_properties></configuration>").getBytes());
		FlexAgent.main(new String[] { "-c", config.getPath() });
	}

	@Test
	public void helpAndVersionArePrinted() {
		assertTrue(runMain("-h").contains("--test"));
		assertEquals("FlexAgent version 1.0.0 build b1", runMain("-v").trim());
	}

	@Test
	public void testOptionPrintsTheItemValue() {
		assertEquals("1", runMain("-t", "agent_check", "-c", config.getPath()).trim());
	}

	@Test
	public void serverModeWritesThePidFileAndAnswersItsOwnItems() throws Exception {
		assertEquals(String.valueOf(ProcessHandle.current().pid()),
				new String(Files.readAllBytes(new File(dir, "agent.pid").toPath())));
		assertEquals("1", request("agent_check"));
		assertEquals("1.0.0", request("agent_current_version"));
		assertEquals("b1", request("agent_buildtag"));
		assertTrue(Integer.parseInt(request("agent_thread_count")) > 0);
		assertTrue(Long.parseLong(request("agent_memory_util")) > 0);
		assertTrue(Math.abs(Long.parseLong(request("agent_systemtime")) - System.currentTimeMillis() / 1000) < 5);
		assertTrue(Integer.parseInt(request("agent_successful_attributes")) > 0);
		for (String key : new String[] { "agent_cpu_util", "agent_uptime", "agent_failed_attributes",
				"agent_invalid_attributes", "agent_avg_processing_time", "agent_attribute_timeouts",
				"agent_stored_buffer", "agent_store_and_fwd" }) {
			assertTrue(key, request(key).matches("[0-9.]+"));
		}
	}

	@Test
	public void tcpSessionsCountTheListenerAndItsConnections() throws Exception {
		assertTrue(Integer.parseInt(request("agent_tcp_sessions(listen)")) >= 1);
		assertTrue(Integer.parseInt(request("agent_tcp_sessions(established)")) >= 1);
		assertEquals("FSC_NOTSUPPORTED", request("agent_tcp_sessions(deletetcb)"));
	}

	@Test
	public void capabilitiesNameKeysTheAgentAnswers() throws Exception {
		String xml = request("agent_capabilities");
		assertTrue(xml, xml.startsWith("<?xml") && xml.contains("<cpus><cpu>"));
		Matcher keys = Pattern.compile("Oid>([^<]+)<").matcher(xml);
		int count = 0;
		while (keys.find()) {
			String answer = request(keys.group(1));
			assertTrue(keys.group(1) + " answered " + answer, answer.matches("-?[0-9.]+") || keys.group(1).startsWith("host_"));
			assertNotEquals(keys.group(1), "FSC_NOTSUPPORTED", answer);
			count++;
		}
		assertTrue(count > 5);
	}

	@Test
	public void unknownKeysAndBadParametersAnswerTheErrorResultAndTheListenerGoesOn() throws Exception {
		assertEquals("FSC_NOTSUPPORTED", request("no_such_item"));
		assertEquals("FSC_NOTSUPPORTED", request("agent_tcp_sessions(bogus)"));
		assertEquals("1", request("agent_check"));
	}

	private static String request(String payload) throws Exception {
		try (Socket socket = new Socket("127.0.0.1", port)) {
			socket.getOutputStream().write(MessageBuilder.buildCompleteMessageFor(payload));
			return new String(new MessageReader(5000).readMessageFrom(socket.getInputStream()), StandardCharsets.UTF_8);
		}
	}

	private static String runMain(String... args) {
		PrintStream old = System.out;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		System.setOut(new PrintStream(out));
		try {
			FlexAgent.main(args);
		} finally {
			System.setOut(old);
		}
		return out.toString();
	}

	private static String prop(String key, String value) {
		return "<prop><key>" + key + "</key><value>" + value + "</value></prop>";
	}
}
