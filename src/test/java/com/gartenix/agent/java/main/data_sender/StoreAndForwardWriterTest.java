package com.gartenix.agent.java.main.data_sender;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;

import com.gartenix.agent.java.enums.ConfigKey;
import com.gartenix.agent.java.util.configuration.AgentConfiguration;
import com.gartenix.agent.java.util.configuration.DefaultConfiguration;

/**
 * The working file rolls over after AGENT_STORE_COUNT entries.
 */
public class StoreAndForwardWriterTest {

	@Test
	public void theWorkingFileRollsOverPastTheStoreCount() throws Exception {
		File dir = Files.createTempDirectory("saf").toFile();
		AgentConfiguration config = new DefaultConfiguration() {
		};
		config.getContents().put(ConfigKey.TEMP_FILE_LOCATION, dir.getPath());
		config.getContents().put(ConfigKey.AGENT_STORE_COUNT, "2");
		StoreAndForwardWriter writer = new StoreAndForwardWriter(config);
		writer.appendData("one");
		writer.appendData("two");
		assertTrue(new File(dir, "workingObjects.txt").exists());
		assertFalse(new File(dir, "completedEntryFileNames.txt").exists());
		writer.appendData("three");
		assertFalse(new File(dir, "workingObjects.txt").exists());
		List<String> completed = Files.readAllLines(new File(dir, "completedEntryFileNames.txt").toPath());
		assertEquals(1, completed.size());
		assertTrue(completed.get(0).startsWith("completedEntries_"));
		assertEquals(List.of("one", "two", "three"), Files.readAllLines(new File(dir, completed.get(0)).toPath()));
	}
}
