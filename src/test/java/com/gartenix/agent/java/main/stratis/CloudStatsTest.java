package com.gartenix.agent.java.main.stratis;

import static com.gartenix.agent.java.AgentTestSupport.*;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.List;

import org.bson.BSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.gartenix.agent.java.main.FlexAgent;
import com.gartenix.agent.java.main.stratis.beans.CloudResultDocument;
import com.gartenix.agent.java.util.process.ApacheServer;
import com.gartenix.stubs.EdgeServicesReceiver;
import com.sun.net.httpserver.HttpServer;

/**
 * The cloud-statistics mode (-s) on a web instance: the attributes run every
 * COLLECTION_PERIOD and their document is posted to the first edge-services port that answers;
 * an unknown key in global.properties is skipped.
 */
public class CloudStatsTest {

	private static EdgeServicesReceiver receiver;
	private static ApacheServer apache;

	@BeforeClass
	public static void start() throws Exception {
		File dir = Files.createTempDirectory("stratis").toFile();
		apache = new ApacheServer(dir);
		int closed;
		try (ServerSocket s = new ServerSocket(0)) {
			closed = s.getLocalPort();
		}
		receiver = new EdgeServicesReceiver(0, null, null);
		Files.write(new File(dir, "global.properties").toPath(), ("CLOUD_IP=127.0.0.1\nEDGE_SERVICES_HTTP_PORTS=" + closed
				+ "," + receiver.getPort() + "\nEDGE_SERVICES_HTTPS_PORTS=" + closed + "\nUNKNOWN_SETTING=1\n").getBytes());
		Files.write(new File(dir, "FSEDITION").toPath(), "sweb 2.1\n".getBytes());
		File config = new File(dir, "stratis.xml");
		Files.write(config.toPath(), ("<configuration><general_properties>"
				+ prop("GLOBAL_PROP_FILE", dir + "/global.properties") + prop("FSEDITION_FILE", dir + "/FSEDITION")
				+ prop("COLLECTION_PERIOD", "1") + prop("LOG_FILE", dir + "/agent.log") + prop("PID_FILE", dir + "/agent.pid")
				+ prop("APACHE_HOST", "127.0.0.1") + prop("APACHE_PORT", "" + apache.port)
				+ prop("APACHE_STAT_COLLECTION_PERIOD_MILLI_SEC", "1000") + "</general_properties><attributeparameters>"
				+ "<prop><key>memory</key><value>memory_size(total)</value><description>Total memory</description><flags>3</flags></prop>"
				+ "<prop><key>web</key><value>apachestat(reqs_per_sec)</value><description>Requests</description><flags>0</flags></prop>"
				+ "<prop><key>bad</key><value>no_such_item</value><description>Broken</description><flags>0</flags></prop>"
				+ "</attributeparameters></configuration>").getBytes());
		Thread agent = new Thread(() -> FlexAgent.main(new String[] { "-s", config.getPath() }));
		agent.setDaemon(true);
		agent.start();
	}

	@AfterClass
	public static void stop() throws Exception {
		apache.stop();
		receiver.stop();
	}

	@Test
	public void attributesArePostedAsBsonToTheFirstPortThatAnswers() throws Exception {
		List<BSONObject> documents = receiver.getReceived();
		for (int i = 0; i < 80 && documents.size() < 4; i++) {
			Thread.sleep(250);
			documents = receiver.getReceived();
		}
		BSONObject document = documents.get(documents.size() - 1);
		assertEquals("cloudMonitoring", document.get("collection"));
		assertEquals("sweb", document.get("fsedition"));
		List<?> results = (List<?>) document.get("cloudAttributeResult");
		assertEquals(3, results.size());
		BSONObject memory = (BSONObject) results.get(0);
		assertEquals("memory_size(total)", memory.get("operation"));
		assertEquals(String.valueOf(new org.hyperic.sigar.Sigar().getMem().getTotal()), memory.get("value"));
		assertEquals(3, memory.get("valueType"));
		assertEquals(0, memory.get("isError"));
		BSONObject web = (BSONObject) results.get(1);
		assertTrue(web.toString(), Double.parseDouble((String) web.get("value")) > 0);
		BSONObject bad = (BSONObject) results.get(2);
		assertEquals(1, bad.get("isError"));
		assertEquals("FSC_NOTSUPPORTED", bad.get("value"));
	}

	@Test
	public void aReceiverThatAnswersWithoutADocumentStillTookThePost() throws Exception {
		HttpServer empty = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		empty.createContext("/edge/cloudStats", exchange -> {
			exchange.getRequestBody().readAllBytes();
			exchange.sendResponseHeaders(200, -1);
			exchange.close();
		});
		empty.start();
		try {
			ConnectionTarget target = new ConnectionTarget("127.0.0.1", ConnectionProtocol.HTTP);
			target.setHttpPorts(List.of(empty.getAddress().getPort()));
			assertTrue(new HttpSender().send(target, new CloudResultDocument()));
		} finally {
			empty.stop(0);
		}
	}

}
