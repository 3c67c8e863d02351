package com.gartenix.flexagent.manager;

import static com.gartenix.agent.java.AgentTestSupport.*;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.xml.bind.DatatypeConverter;

import org.junit.BeforeClass;
import org.junit.Test;

import com.gartenix.agent.java.util.protocol.MessageBuilder;
import com.gartenix.agent.java.util.protocol.MessageReader;
import com.gartenix.flexagent.manager.main.FlexAgentManager;

/**
 * The manager's jobs, through FlexAgentManager.main on a free loopback port.
 */
public class ManagerJobsTest {

	private static File dir;
	private static File config;
	private static int port;
	private static int agentPort;

	@BeforeClass
	public static void startManager() throws Exception {
		dir = Files.createTempDirectory("manager").toFile();
		port = freePort();
		agentPort = freePort();
		// one file for the manager and the agent, as conf/agent.xml
		config = new File(dir, "agent.xml");
		String d = dir.getAbsolutePath();
		write(config, "<configuration><general_properties>" + prop("SERVER", "127.0.0.1")
				+ prop("LISTEN_IP", "127.0.0.1") + prop("LISTEN_PORT", "" + agentPort) + prop("DISABLE_ACTIVE", "1")
				+ prop("PID_FILE", "target/flex_agent.pid") + prop("LOG_FILE", d + "/agent.log") + prop("TEMP_FILE_LOCATION", d)
				+ prop("MANAGER_IP", "127.0.0.1") + prop("MANAGER_PORT", "" + port)
				+ prop("MANAGER_LOG_FILE", d + "/manager.log") + prop("MANAGER_PID_FILE", d + "/manager.pid")
				+ prop("MANAGER_INSTALLATION_ROOT", d)
				+ prop("AGENT_SERVICE_STOP", "echo stop &gt;&gt; " + d + "/service.log; stubs/flex_agent stop")
				+ prop("AGENT_SERVICE_START", "echo start &gt;&gt; " + d + "/service.log; FLEX_AGENT_CONFIG=" + d
						+ "/agent.xml stubs/flex_agent start")
				+ "</general_properties><aliases/><userparameters/><perfcounters/></configuration>");
		FlexAgentManager.main(new String[] { "-c", config.getPath() });
	}

	@Test
	public void helpAndVersionArePrinted() {
		String help = runMain("-h");
		assertTrue(help, help.contains("--config") && help.contains("--version"));
		assertEquals("FlexAgentManager version 1.0.0 build b1", runMain("-v").trim());
	}

	@Test
	public void startWritesThePidFileAndLog() throws Exception {
		String pid = read(new File(dir, "manager.pid"));
		assertEquals(String.valueOf(ProcessHandle.current().pid()), pid);
		assertTrue(read(new File(dir, "manager.log")).contains("FlexAgentManager starting"));
	}

	@Test
	public void getConfigurationAnswersBase64Values() throws Exception {
		String answer = request("GET_CONFIGURATION()");
		String encoded = DatatypeConverter.printBase64Binary(String.valueOf(port).getBytes());
		assertTrue(answer, answer.contains("<key>MANAGER_PORT</key><value>" + encoded + "</value>"));
	}

	@Test
	public void saveConfigurationWritesTheFileAndRestartsTheAgent() throws Exception {
		String original = read(config);
		int newPort = freePort();
		try {
			String xml = request("GET_CONFIGURATION()").replace(
					DatatypeConverter.printBase64Binary(String.valueOf(agentPort).getBytes()),
					DatatypeConverter.printBase64Binary(String.valueOf(newPort).getBytes()));
			assertEquals("OK", request("SAVE_CONFIGURATION(" + xml + ")"));
			assertTrue(read(config).contains("<value>" + newPort + "</value>"));
			assertEquals("stop\nstart\n", read(new File(dir, "service.log")));
			assertEquals("1", agentAnswer(newPort, "agent_check"));
		} finally {
			write(config, original);
			new ProcessBuilder("stubs/flex_agent", "stop").inheritIO().start().waitFor();
		}
	}

	@Test
	public void upgradeInChunksUnpacksAndRunsTheScript() throws Exception {
		ByteArrayOutputStream zip = new ByteArrayOutputStream();
		try (ZipOutputStream out = new ZipOutputStream(zip)) {
			out.putNextEntry(new ZipEntry("upgrade.sh"));
			out.write("echo done > \"$1/upgraded.txt\"\n".getBytes());
			out.closeEntry();
		}
		byte[] data = zip.toByteArray();
		int half = data.length / 2;
		assertEquals("OK", request(concat("UPGRADE_INITIAL(flex_agent_2.zip,", data, 0, half)));
		assertEquals("OK", request(concat("UPGRADE_APPEND(flex_agent_2.zip,", data, half, data.length)));
		assertEquals("OK", request("UPGRADE_FINAL(flex_agent_2.zip)"));
		assertEquals("done\n", read(new File(dir, "temp/upgraded.txt")));
	}

	@Test
	public void errorsAreAnsweredAndTheServiceGoesOn() throws Exception {
		assertEquals("FSC_ERROR Unknown command: FOO", request("FOO()"));
		assertTrue(request("no command").startsWith("FSC_ERROR No command name"));
		assertEquals("FSC_ERROR other.zip does not start with flex_agent", request("UPGRADE_INITIAL(other.zip,x)"));
		assertTrue(request("SAVE_CONFIGURATION(<broken)").startsWith("FSC_ERROR"));
		assertTrue(request("GET_CONFIGURATION()").contains("MANAGER_PORT"));
	}


	/** Asks the agent started by the stand-in init script, waiting for it to listen. */
	private static String agentAnswer(int agentPort, String key) throws Exception {
		for (int i = 0; i < 60; i++) {
			try (Socket socket = new Socket("127.0.0.1", agentPort)) {
				socket.getOutputStream().write(MessageBuilder.buildCompleteMessageFor(key));
				return new String(new MessageReader(5000).readMessageFrom(socket.getInputStream()), StandardCharsets.UTF_8);
			} catch (java.net.ConnectException e) {
				Thread.sleep(500);
			}
		}
		return null;
	}

	private static String runMain(String option) {
		PrintStream old = System.out;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		System.setOut(new PrintStream(out));
		try {
			FlexAgentManager.main(new String[] { option });
		} finally {
			System.setOut(old);
		}
		return out.toString();
	}

	private static String request(String payload) throws Exception {
		return request(payload.getBytes(StandardCharsets.UTF_8));
	}

	private static String request(byte[] payload) throws Exception {
		try (Socket socket = new Socket("127.0.0.1", port)) {
			socket.getOutputStream().write(MessageBuilder.buildCompleteMessageFor(payload));
			byte[] answer = new MessageReader(5000).readMessageFrom(socket.getInputStream());
			return new String(answer, StandardCharsets.UTF_8);
		}
	}

	private static byte[] concat(String head, byte[] data, int from, int to) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.writeBytes(head.getBytes());
		out.write(data, from, to - from);
		out.writeBytes(")".getBytes());
		return out.toByteArray();
	}


	private static void write(File file, String text) throws Exception {
		Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
	}

	private static String read(File file) throws Exception {
		return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
	}
}
