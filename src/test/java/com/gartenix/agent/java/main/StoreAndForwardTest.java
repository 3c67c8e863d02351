package com.gartenix.agent.java.main;

import static com.gartenix.agent.java.AgentTestSupport.*;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Store-and-forward (AGENT_IMMEDIATE_MODE=0): values go to the working file, which rolls
 * over into completed files that the file sender keeps while the server refuses them and
 * deletes once it acknowledges them; an entry whose file is gone is dropped.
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
		File config = agentConfig(dir, freePort(), prop("SERVER_PORT", "" + serverPort) + prop("DISABLE_ACTIVE", "0")
				+ prop("REFRESH_ACTIVECHECKS", "1") + prop("AGENT_IMMEDIATE_MODE", "0") + prop("AGENT_STORE_COUNT", "2"));
		// an entry left over whose file is gone is dropped, and the files after it are sent
		Files.write(new File(dir, "completedEntryFileNames.txt").toPath(), "gone.txt\n".getBytes());
		Thread.sleep(500);
		FlexAgent.main(new String[] { "-c", config.getPath() });
	}

	@AfterClass
	public static void stop() {
		server.destroy();
	}

	@Test
	public void completedFilesAreKeptWhileRefusedAndDeletedOnceAcknowledged() throws Exception {
		String refused = awaitLine(record, line -> line.contains("\"type\": \"file\"") && line.contains("\"refused\": true"), 100);
		assertTrue(refused, refused.contains("\"itemid\": \"201\"") && refused.contains("\"data\": \"1\""));
		String firstFile = Files.readAllLines(new File(dir, "completedEntryFileNames.txt").toPath()).get(0);
		assertTrue(new File(dir, firstFile).exists());
		Files.delete(refuse.toPath());
		awaitLine(record, line -> line.contains("\"type\": \"file\"") && line.contains("\"refused\": false"), 30);
		for (int i = 0; i < 20 && new File(dir, firstFile).exists(); i++) {
			Thread.sleep(250);
		}
		assertFalse(new File(dir, firstFile).exists());
	}

}
