package com.gartenix.agent.java.util.configuration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;

import com.gartenix.agent.java.enums.ConfigKey;

/**
 * Reading, defaulting and validating the XML configuration.
 */
public class ConfigRulesTest {

	private AgentConfiguration load(String properties) throws Exception {
		File file = File.createTempFile("config", ".xml");
		Files.write(file.toPath(), ("<configuration><general_properties>" + properties
				+ "</general_properties></configuration>").getBytes());
		AgentConfiguration config = new DefaultConfiguration() {
		};
		new ConfigReader().read(file.getPath(), config.getContents());
		new ConfigInitializer().setDefaultIfEmpty(config.getContents());
		return config;
	}

	@Test
	public void missingKeysGetDefaultsThatValidate() throws Exception {
		AgentConfiguration config = load("<prop><key>UNKNOWN_KEY</key><value>x</value></prop>");
		assertEquals(8044, config.getValueAsInt(ConfigKey.MANAGER_PORT));
		assertEquals("2", config.getValueAsString(ConfigKey.DEBUG_LEVEL));
		assertEquals("/etc/init.d/flex_agent stop", config.getValueAsString(ConfigKey.AGENT_SERVICE_STOP));
		assertTrue(new ConfigValidator().validate(config).isEmpty());
	}

	@Test
	public void invalidValuesAreReportedByKey() throws Exception {
		AgentConfiguration config = load("<prop><key>MANAGER_PORT</key><value>70000</value></prop>"
				+ "<prop><key>DEBUG_LEVEL</key><value>9</value></prop>"
				+ "<prop><key>DISABLE_ACTIVE</key><value>yes</value></prop>");
		assertEquals(Arrays.asList(ConfigKey.DEBUG_LEVEL, ConfigKey.DISABLE_ACTIVE, ConfigKey.MANAGER_PORT),
				new ConfigValidator().validate(config));
	}

	@Test
	public void aFileWithAnotherRootIsRejected() throws Exception {
		File file = File.createTempFile("config", ".xml");
		Files.write(file.toPath(), "<settings/>".getBytes());
		try {
			new ConfigReader().read(file.getPath(), new DefaultConfiguration() {
			}.getContents());
			fail();
		} catch (RuntimeException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("Unexpected root element <settings>"));
		}
	}
}
