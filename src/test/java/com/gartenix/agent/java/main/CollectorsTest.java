package com.gartenix.agent.java.main;

import static com.gartenix.agent.java.AgentTestSupport.*;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.gartenix.agent.java.util.process.ApacheServer;
import com.gartenix.stubs.MongoStandIn;
import com.mongodb.BasicDBObject;
import com.mongodb.MongoClient;

import de.bwaldvogel.mongo.MongoServer;

/**
 * The Apache and MongoDB collectors that server mode starts when APACHE_STAT_ENABLED and
 * MONGOSTAT_ENABLED are true, and the MQSeries items.
 */
public class CollectorsTest {

	private static int port;
	private static int mongoPort;
	private static ApacheServer apache;
	private static MongoServer mongo;

	@BeforeClass
	public static void start() throws Exception {
		File dir = Files.createTempDirectory("collectors").toFile();
		apache = new ApacheServer(dir);
		mongoPort = freePort();
		mongo = MongoStandIn.start(mongoPort);
		port = freePort();
		File config = agentConfig(dir, port, prop("APACHE_STAT_ENABLED", "true")
				+ prop("APACHE_HOST", "127.0.0.1") + prop("APACHE_PORT", "" + apache.port)
				+ prop("APACHE_STAT_COLLECTION_PERIOD_MILLI_SEC", "1000") + prop("MONGOSTAT_ENABLED", "true")
				+ prop("MONGO_PORT", "" + mongoPort) + prop("MONGO_STAT_COLLECTION_PERIOD_MILLI_SEC", "1000"));
		FlexAgent.main(new String[] { "-c", config.getPath() });
	}

	@AfterClass
	public static void stop() throws Exception {
		apache.stop();
		mongo.shutdownNow();
	}

	@Test
	public void apacheStatisticsComeFromTheServerStatusPage() throws Exception {
		String requests = await("apachestat(reqs_per_sec)");
		assertTrue(requests, Double.parseDouble(requests) > 0);
		assertTrue(Double.parseDouble(await("apachestat(bytes_per_sec)")) > 0);
		assertEquals("FSC_ERROR", request(port, "apachestat(bogus)"));
	}

	@Test
	public void mongoStatisticsAreRatesBetweenTwoSamples() throws Exception {
		try (MongoClient client = new MongoClient("127.0.0.1", mongoPort)) {
			for (int i = 0; i < 200; i++) {
				client.getDB("test").getCollection("items").insert(new BasicDBObject("i", i));
			}
			assertTrue(Integer.parseInt(await("mongostat(conn)")) >= 1);
			double inserts = 0;
			for (int i = 0; i < 20 && inserts == 0; i++) {
				inserts = Double.parseDouble(request(port, "mongostat(insert)"));
				Thread.sleep(250);
			}
			assertTrue(inserts > 0);
		}
		assertTrue(Long.parseLong(request(port, "mongostat(res)")) > 0);
		assertEquals("FSC_ERROR", request(port, "mongostat(bogus)"));
	}

	@Test
	public void mqSeriesItemsCheckTheirParameterAndAreNotSupported() throws Exception {
		assertEquals("FSC_NOTSUPPORTED", request(port, "mqseries_queue(curdepth)"));
		assertEquals("FSC_NOTSUPPORTED", request(port, "mqseries_queue(bogus)"));
		assertEquals("FSC_NOTSUPPORTED", request(port, "mqseries_queuemanager(QM1)"));
	}

	private static String await(String key) throws Exception {
		String answer = request(port, key);
		for (int i = 0; i < 40 && answer.startsWith("FSC_"); i++) {
			Thread.sleep(250);
			answer = request(port, key);
		}
		return answer;
	}

}
