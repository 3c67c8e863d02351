package com.gartenix.agent.java.main;

import static com.gartenix.agent.java.AgentTestSupport.*;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Heartbeats and active checks sent at once (AGENT_IMMEDIATE_MODE=1), against the
 * monitoring server stand-in.
 */
public class ServerReportingTest {

	private static File dir;
	private static Process server;
	private static File record;

	@BeforeClass
	public static void start() throws Exception {
		dir = Files.createTempDirectory("report").toFile();
		int serverPort = freePort();
		record = new File(dir, "record.jsonl");
		File checks = new File(dir, "checks.txt");
		Files.write(checks.toPath(), "agent_check:1:0:101\nmemory_size(total):1:0:102\n".getBytes());
		server = new ProcessBuilder("python3", "stubs/monitoring_server.py", "" + serverPort, checks.getPath(),
				record.getPath()).inheritIO().start();
		Files.write(new File(dir, "upgrade.info").toPath(),
				"# last upgrade\nLAST_UPGRADE_STATUS=success\nLAST_UPGRADE_TIME=2026-12-01 10:00\n".getBytes());
		File config = agentConfig(dir, freePort(), prop("SERVER_PORT", "" + serverPort) + prop("DISABLE_ACTIVE", "0")
				+ prop("PING_PERIOD", "1000") + prop("REFRESH_ACTIVECHECKS", "1"));
		Thread.sleep(500);
		FlexAgent.main(new String[] { "-c", config.getPath() });
	}

	@AfterClass
	public static void stop() {
		server.destroy();
	}

	@Test
	public void heartbeatsCarryTheAgentAndUpgradeFields() throws Exception {
		String heartbeat = awaitLine(record, line -> line.contains("\"heartbeat\""), 10);
		assertTrue(heartbeat, heartbeat.contains("\"port\": \"") && heartbeat.contains("\"version\": \"1.0.0\"")
				&& heartbeat.contains("\"pingPeriod\": \"1000\"") && heartbeat.contains("\"lastUpgradeStatus\": \"success\"")
				&& heartbeat.contains("\"lastUpgradeTime\": \"2026-12-01 10:00\""));
		Thread.sleep(2500);
		assertTrue(lines(record).stream().filter(line -> line.contains("\"heartbeat\"")).count() >= 2);
	}

	@Test
	public void activeChecksAreRetrievedRunAndSentAtOnce() throws Exception {
		assertTrue(awaitLine(record, line -> line.contains("\"active_checks\""), 10).contains("\"host\": \"localhost\""));
		String value = awaitLine(record, line -> line.contains("\"itemid\": \"101\""), 90);
		assertTrue(value, value.contains("\"type\": \"data\"") && value.contains("\"key\": \"agent_check\"")
				&& value.contains("\"data\": \"1\""));
		String memory = awaitLine(record, line -> line.contains("\"itemid\": \"102\""), 10);
		assertTrue(memory, memory.contains("\"key\": \"memory_size(total)\""));
	}

}
