package com.gartenix.agent.java.main;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.List;
import java.util.function.Predicate;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Store-and-forward (AGENT_IMMEDIATE_MODE=0): values go to the working file, which rolls
 * over into completed files that the file sender keeps while the server refuses them and
 * deletes once it acknowledges them.
 */
public class StoreAndForwardTest {

	private static File dir;
	private static Process server;
	private static File record;
	private static File refuse;

	@BeforeClass
	public static void start() throws Exception {
		dir = Files.createTempDirectory("forward").toFile();
		int serverPort = freePort();
		record = new File(dir, "record.jsonl");
		refuse = new File(dir, "refuse");
		Files.write(refuse.toPath(), new byte[0]);
		File checks = new File(dir, "checks.txt");
		Files.write(checks.toPath(), "agent_check:1:0:201\n".getBytes());
		server = new ProcessBuilder("python3", "stubs/monitoring_server.py", "" + serverPort, checks.getPath(),
				record.getPath(), refuse.getPath()).inheritIO().start();
		File config = new File(dir, "agent.xml");
		Files.write(config.toPath(), ("<configuration><general_properties>" + prop("SERVER", "127.0.0.1")
				+ prop("SERVER_PORT", "" + serverPort) + prop("LISTEN_IP", "127.0.0.1")
				+ prop("LISTEN_PORT", "" + freePort()) + prop("REFRESH_ACTIVECHECKS", "1")
				+ prop("AGENT_IMMEDIATE_MODE", "0") + prop("AGENT_STORE_COUNT", "2")
				+ prop("PID_FILE", dir + "/agent.pid") + prop("LOG_FILE", dir + "/agent.log")
				+ prop("TEMP_FILE_LOCATION", dir.getPath()) + "</general_properties></configuration>").getBytes());
		Thread.sleep(500);
		FlexAgent.main(new String[] { "-c", config.getPath() });
	}

	@AfterClass
	public static void stop() {
		server.destroy();
	}

	@Test
	public void completedFilesAreKeptWhileRefusedAndDeletedOnceAcknowledged() throws Exception {
		String refused = await(line -> line.contains("\"type\": \"file\"") && line.contains("\"refused\": true"), 100);
		assertTrue(refused, refused.contains("\"itemid\": \"201\"") && refused.contains("\"data\": \"1\""));
		String firstFile = Files.readAllLines(new File(dir, "completedEntryFileNames.txt").toPath()).get(0);
		assertTrue(new File(dir, firstFile).exists());
		Files.delete(refuse.toPath());
		await(line -> line.contains("\"type\": \"file\"") && line.contains("\"refused\": false"), 30);
		for (int i = 0; i < 20 && new File(dir, firstFile).exists(); i++) {
			Thread.sleep(250);
		}
		assertFalse(new File(dir, firstFile).exists());
	}

	private static String await(Predicate<String> match, int seconds) throws Exception {
		for (int i = 0; i < seconds * 4; i++) {
			for (String line : lines()) {
				if (match.test(line)) {
					return line;
				}
			}
			Thread.sleep(250);
		}
		throw new AssertionError("nothing recorded in " + seconds + " s: " + lines());
	}

	private static List<String> lines() throws Exception {
		return record.exists() ? Files.readAllLines(record.toPath()) : List.of();
	}

	private static int freePort() throws Exception {
		try (ServerSocket s = new ServerSocket(0)) {
			return s.getLocalPort();
		}
	}

	private static String prop(String key, String value) {
		return "<prop><key>" + key + "</key><value>" + value + "</value></prop>";
	}
}
