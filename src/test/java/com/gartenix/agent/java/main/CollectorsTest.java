package com.gartenix.agent.java.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.gartenix.agent.java.util.process.ApacheServer;
import com.gartenix.agent.java.util.protocol.MessageBuilder;
import com.gartenix.agent.java.util.protocol.MessageReader;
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
		File config = new File(dir, "agent.xml");
		Files.write(config.toPath(), ("<configuration><general_properties>" + prop("SERVER", "127.0.0.1")
				+ prop("SERVER_PORT", "1") + prop("LISTEN_IP", "127.0.0.1") + prop("LISTEN_PORT", "" + port)
				+ prop("DISABLE_ACTIVE", "1") + prop("PID_FILE", dir + "/agent.pid") + prop("LOG_FILE", dir + "/agent.log")
				+ prop("TEMP_FILE_LOCATION", dir.getPath()) + prop("APACHE_STAT_ENABLED", "true")
				+ prop("APACHE_HOST", "127.0.0.1") + prop("APACHE_PORT", "" + apache.port)
				+ prop("APACHE_STAT_COLLECTION_PERIOD_MILLI_SEC", "1000") + prop("MONGOSTAT_ENABLED", "true")
				+ prop("MONGO_PORT", "" + mongoPort) + prop("MONGO_STAT_COLLECTION_PERIOD_MILLI_SEC", "1000")
				+ "</general_properties></configuration>").getBytes());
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
		assertEquals("FSC_ERROR", request("apachestat(bogus)"));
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
				inserts = Double.parseDouble(request("mongostat(insert)"));
				Thread.sleep(250);
			}
			assertTrue(inserts > 0);
		}
		assertTrue(Long.parseLong(request("mongostat(res)")) > 0);
		assertEquals("FSC_ERROR", request("mongostat(bogus)"));
	}

	@Test
	public void mqSeriesItemsCheckTheirParameterAndAreNotSupported() throws Exception {
		assertEquals("FSC_NOTSUPPORTED", request("mqseries_queue(curdepth)"));
		assertEquals("FSC_NOTSUPPORTED", request("mqseries_queue(bogus)"));
		assertEquals("FSC_NOTSUPPORTED", request("mqseries_queuemanager(QM1)"));
	}

	private static String await(String key) throws Exception {
		String answer = request(key);
		for (int i = 0; i < 40 && answer.startsWith("FSC_"); i++) {
			Thread.sleep(250);
			answer = request(key);
		}
		return answer;
	}

	private static int freePort() throws Exception {
		try (ServerSocket s = new ServerSocket(0)) {
			return s.getLocalPort();
		}
	}

	private static String request(String payload) throws Exception {
		try (Socket socket = new Socket("127.0.0.1", port)) {
			socket.getOutputStream().write(MessageBuilder.buildCompleteMessageFor(payload));
			return new String(new MessageReader(5000).readMessageFrom(socket.getInputStream()), StandardCharsets.UTF_8);
		}
	}

	private static String prop(String key, String value) {
		return "<prop><key>" + key + "</key><value>" + value + "</value></prop>";
	}
}
