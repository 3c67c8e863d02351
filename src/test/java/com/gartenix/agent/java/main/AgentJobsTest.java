package com.gartenix.agent.java.main;

import static com.gartenix.agent.java.AgentTestSupport.*;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.BeforeClass;
import org.junit.Test;

import com.gartenix.agent.java.message_handler.agent_capabilities.CapabilitiesXmlWriter;


/**
 * The agent's command line and its own items, through FlexAgent.main and a
 * passive client on a free loopback port.
 */
public class AgentJobsTest {

	private static File dir;
	private static File config;
	private static int port;
	private static long started;

	@BeforeClass
	public static void startAgent() throws Exception {
		dir = Files.createTempDirectory("agent").toFile();
		try (ServerSocket s = new ServerSocket(0)) {
			port = s.getLocalPort();
		}
		config = agentConfig(dir, port, "");
		started = System.currentTimeMillis();
		FlexAgent.main(new String[] { "-c", config.getPath() });
		Thread.sleep(3000);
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
		assertEquals("1", request(port, "agent_check"));
		assertEquals("1.0.0", request(port, "agent_current_version"));
		assertEquals("b1", request(port, "agent_buildtag"));
		assertTrue(Integer.parseInt(request(port, "agent_thread_count")) > 0);
		assertTrue(Long.parseLong(request(port, "agent_memory_util")) > 0);
		assertTrue(Math.abs(Long.parseLong(request(port, "agent_systemtime")) - System.currentTimeMillis() / 1000) < 5);
		assertTrue(Integer.parseInt(request(port, "agent_successful_attributes")) > 0);
		// counted from the start, not from the first request
		assertTrue(Long.parseLong(request(port, "agent_uptime")) >= (System.currentTimeMillis() - started) / 1000 - 1);
		for (String key : new String[] { "agent_cpu_util", "agent_failed_attributes",
				"agent_invalid_attributes", "agent_avg_processing_time", "agent_attribute_timeouts",
				"agent_stored_buffer", "agent_store_and_fwd" }) {
			assertTrue(key, request(port, key).matches("[0-9.]+"));
		}
	}

	@Test
	public void tcpSessionsCountTheListenerAndItsConnections() throws Exception {
		assertTrue(Integer.parseInt(request(port, "agent_tcp_sessions(listen)")) >= 1);
		assertTrue(Integer.parseInt(request(port, "agent_tcp_sessions(established)")) >= 1);
		assertEquals("FSC_NOTSUPPORTED", request(port, "agent_tcp_sessions(deletetcb)"));
	}

	@Test
	public void capabilitiesNameKeysTheAgentAnswers() throws Exception {
		String xml = request(port, "agent_capabilities");
		assertTrue(xml, xml.startsWith("<?xml") && xml.contains("<cpus><cpu>"));
		Matcher keys = Pattern.compile("Oid>([^<]+)<").matcher(xml);
		int count = 0;
		while (keys.find()) {
			String answer = request(port, keys.group(1));
			assertTrue(keys.group(1) + " answered " + answer, answer.matches("-?[0-9.]+") || keys.group(1).startsWith("host_"));
			assertNotEquals(keys.group(1), "FSC_NOTSUPPORTED", answer);
			count++;
		}
		assertTrue(count > 5);
		// a name with markup characters reads back as it was
		CapabilitiesXmlWriter writer = new CapabilitiesXmlWriter();
		writer.addStorage("R&D <share>", "R&D <share>", "/mnt/r&d", "NETWORK_DISK", "a", "b", "c");
		org.w3c.dom.Document document = javax.xml.parsers.DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new org.xml.sax.InputSource(new java.io.StringReader(writer.toXml().toString())));
		assertEquals("/mnt/r&d", document.getElementsByTagName("mount").item(0).getTextContent());
		assertEquals("R&D <share>", document.getElementsByTagName("description").item(0).getTextContent());
	}

	@Test
	public void unknownKeysAndBadParametersAnswerTheErrorResultAndTheListenerGoesOn() throws Exception {
		assertEquals("FSC_NOTSUPPORTED", request(port, "no_such_item"));
		assertEquals("FSC_NOTSUPPORTED", request(port, "agent_tcp_sessions(timewait)"));
		assertEquals("1", request(port, "agent_check"));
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

}
