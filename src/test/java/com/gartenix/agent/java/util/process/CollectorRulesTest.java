package com.gartenix.agent.java.util.process;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import com.gartenix.agent.java.enums.ConfigKey;
import com.gartenix.agent.java.main.stratis.ConnectionProtocol;
import com.gartenix.agent.java.main.stratis.ConnectionTarget;
import com.gartenix.agent.java.main.stratis.HttpSender;
import com.gartenix.agent.java.main.stratis.beans.CloudResultDocument;
import com.gartenix.agent.java.util.configuration.AgentConfiguration;
import com.gartenix.agent.java.util.configuration.DefaultConfiguration;
import com.gartenix.agent.java.util.configuration.FilePathValidator;
import com.gartenix.agent.java.util.process.mongostat.MongoStatMetric;
import com.gartenix.agent.java.util.process.mongostat.MongoStatUtils;
import com.gartenix.stubs.EdgeServicesReceiver;
import com.mongodb.BasicDBObject;

/**
 * The rules the collectors rest on: size units, rates, the cloud config files and a refusing receiver.
 */
public class CollectorRulesTest {

	@Test
	public void sizesAreConvertedFromTheirUnits() {
		assertEquals("68", SizeMultipliers.maybeApplyMultipliers("68 B"));
		assertEquals("1536.0000", SizeMultipliers.maybeApplyMultipliers("1.5 kB"));
		assertEquals("2097152", SizeMultipliers.maybeApplyMultipliers("2 MB"));
		assertEquals("3221225472", SizeMultipliers.maybeApplyMultipliers("3 GB"));
		assertEquals("5242880", SizeMultipliers.maybeApplyMultiplier("5", MongoStatMetric.RES));
	}

	@Test
	public void ratesAreTheDifferencePerSecondBetweenTwoSamples() {
		BasicDBObject previous = new BasicDBObject("opcounters", new BasicDBObject("insert", 100));
		BasicDBObject current = new BasicDBObject("opcounters", new BasicDBObject("insert", 160));
		assertEquals(30.0, MongoStatUtils.calculateRate(current, previous, MongoStatMetric.INSERT, 2000), 0.001);
		assertEquals(0.0, MongoStatUtils.calculateRate(current, null, MongoStatMetric.INSERT, 2000), 0.001);
	}

	@Test
	public void theCloudModeRejectsMissingFiles() throws Exception {
		File existing = File.createTempFile("global", ".properties");
		AgentConfiguration config = new DefaultConfiguration() {
		};
		config.getContents().put(ConfigKey.GLOBAL_PROP_FILE, existing.getPath());
		config.getContents().put(ConfigKey.FSEDITION_FILE, existing.getPath() + ".missing");
		config.getContents().put(ConfigKey.COLLECTION_PERIOD, "60");
		config.getContents().put(ConfigKey.LOG_FILE, "x.log");
		config.getContents().put(ConfigKey.DEBUG_LEVEL, "2");
		config.getContents().put(ConfigKey.LOG_FILE_SIZE, "1");
		config.getContents().put(ConfigKey.PID_FILE, "x.pid");
		assertEquals(Arrays.asList(ConfigKey.FSEDITION_FILE), new FilePathValidator().validate(config));
	}

	@Test
	public void aRefusingReceiverFailsTheSend() throws Exception {
		File refuse = File.createTempFile("refuse", "");
		EdgeServicesReceiver receiver = new EdgeServicesReceiver(0, null, refuse);
		try {
			ConnectionTarget target = new ConnectionTarget("127.0.0.1", ConnectionProtocol.HTTP);
			target.setHttpPorts(List.of(receiver.getPort()));
			assertFalse(new HttpSender().send(target, new CloudResultDocument()));
			Files.delete(refuse.toPath());
			assertTrue(new HttpSender().send(target, new CloudResultDocument()));
			assertEquals(2, receiver.getReceived().size());
		} finally {
			receiver.stop();
		}
	}
}
