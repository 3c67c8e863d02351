package com.gartenix.agent.java.message_handler;

import static com.gartenix.agent.java.AgentTestSupport.*;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.OutputStream;
import java.lang.management.ManagementFactory;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.rmi.registry.LocateRegistry;

import javax.management.ObjectName;
import javax.management.StandardMBean;
import javax.management.remote.JMXConnectorServerFactory;
import javax.management.remote.JMXServiceURL;

import org.hyperic.sigar.Sigar;
import org.junit.BeforeClass;
import org.junit.Test;

import com.gartenix.agent.java.main.FlexAgent;
import com.sun.net.httpserver.HttpServer;

/**
 * The network, web and JMX items, against servers this test opens on loopback.
 */
public class NetworkItemsTest {

	private static int port;
	private static int bannerPort;
	private static int webPort;
	private static int jmxPort;

	@BeforeClass
	public static void start() throws Exception {
		File dir = Files.createTempDirectory("net").toFile();
		port = freePort();
		File config = agentConfig(dir, port, prop("LOCAL_SOCKET_TIMEOUT_MILLISEC", "1000"));
		FlexAgent.main(new String[] { "-c", config.getPath() });

		ServerSocket banner = new ServerSocket(0, 50, java.net.InetAddress.getLoopbackAddress());
		bannerPort = banner.getLocalPort();
		Thread bannerThread = new Thread(() -> {
			while (true) {
				try (Socket client = banner.accept()) {
					// the banner's first line is the one checked
					client.getOutputStream().write("220 ready\r\n221 more\r\n".getBytes());
					Thread.sleep(100);
				} catch (Exception e) {
					return;
				}
			}
		});
		bannerThread.setDaemon(true);
		bannerThread.start();

		HttpServer web = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		web.createContext("/index.html", exchange -> {
			byte[] body = "<html>Hello World 12345</html>".getBytes();
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		web.start();
		webPort = web.getAddress().getPort();

		System.setProperty("java.rmi.server.hostname", "127.0.0.1");
		jmxPort = freePort();
		LocateRegistry.createRegistry(jmxPort);
		JMXConnectorServerFactory.newJMXConnectorServer(
				new JMXServiceURL("service:jmx:rmi:///jndi/rmi://127.0.0.1:" + jmxPort + "/jmxrmi"), null,
				ManagementFactory.getPlatformMBeanServer()).start();
	}

	@Test
	public void interfaceCounters() throws Exception {
		long in = Long.parseLong(request(port, "network_interface_incoming(lo,bytes)"));
		assertTrue(in > 0 && in <= new Sigar().getNetInterfaceStat("lo").getRxBytes());
		assertTrue(Long.parseLong(request(port, "network_interface_outgoing(lo,packets)")) > 0);
		assertTrue(request(port, "network_interface_total(lo,errors)").matches("[0-9]+"));
		assertTrue(request(port, "network_interface_total(lo,dropped)").matches("[0-9]+"));
		assertTrue(request(port, "network_interface_collision(lo)").matches("[0-9]+"));
		assertEquals("FSC_NOTSUPPORTED", request(port, "network_interface_incoming(lo,bogus)"));
		assertEquals("FSC_ERROR", request(port, "network_interface_incoming(no_such_if)"));
	}

	@Test
	public void tcpChecks() throws Exception {
		int closed = freePort();
		assertEquals("1", request(port, "network_tcp_port_check(127.0.0.1," + port + ")"));
		assertEquals("1", request(port, "network_tcp_port_check(," + port + ")"));
		assertEquals("0", request(port, "network_tcp_port_check(127.0.0.1," + closed + ")"));
		assertEquals("FSC_NOTSUPPORTED", request(port, "network_tcp_port_check(300.1.1.1,80)"));
		assertEquals("1", request(port, "network_listen(" + port + ")"));
		assertEquals("0", request(port, "network_listen(" + closed + ")"));
		assertEquals("1", request(port, "network_tcp_service_check(smtp,127.0.0.1," + bannerPort + ")"));
		assertEquals("0", request(port, "network_tcp_service_check(pop,127.0.0.1," + bannerPort + ")"));
		assertEquals("0", request(port, "network_tcp_service_check(ssh,127.0.0.1," + closed + ")"));
		assertEquals("FSC_NOTSUPPORTED", request(port, "network_tcp_service_check(gopher,127.0.0.1," + bannerPort + ")"));
		assertTrue(Double.parseDouble(request(port, "network_performance_tcp_service(smtp,127.0.0.1," + bannerPort + ")")) > 0);
		assertEquals("0", request(port, "network_performance_tcp_service(smtp,127.0.0.1," + closed + ")"));
		assertEquals("1", request(port, "network_dns_availability(127.0.0.1,local)"));
		assertEquals("FSC_NOTSUPPORTED", request(port, "network_dns_availability(1.2.3,local)"));
	}

	@Test
	public void webPages() throws Exception {
		assertEquals("<html>Hello World 12345</html>", request(port, "webpage_get(127.0.0.1,/index.html," + webPort + ")"));
		assertTrue(Double.parseDouble(request(port, "webpage_performance(127.0.0.1,/index.html," + webPort + ")")) >= 0);
		assertEquals("World 12", request(port, "webpage_regexpression(127.0.0.1,/index.html," + webPort + ",World [0-9]+,8)"));
		assertEquals("World 12345", request(port, "webpage_regexpression(127.0.0.1,/index.html," + webPort + ",World [0-9]+)"));
		assertEquals("World 12345", request(port, "webpage_regexpression(127.0.0.1,/index.html," + webPort + ",World [0-9]+,50)"));
		assertEquals("FSC_EOF", request(port, "webpage_regexpression(127.0.0.1,/index.html," + webPort + ",zzz)"));
		assertTrue(!request(port, "webpage_get(127.0.0.1,/missing.html," + webPort + ")").contains("Hello"));
		assertEquals("FSC_ERROR", request(port, "webpage_get(127.0.0.1,/index.html," + freePort() + ")"));
		assertEquals("FSC_NOTSUPPORTED", request(port, "webpage_get(127.0.0.1,/index.html,99999)"));
		// a server that takes the connection and never answers: the socket timeout ends the wait
		try (ServerSocket silent = new ServerSocket(0, 50, java.net.InetAddress.getLoopbackAddress())) {
			assertEquals("FSC_ERROR", request(port, "webpage_get(127.0.0.1,/index.html," + silent.getLocalPort() + ")"));
		}
	}

	public interface AdderMBean {
		int add(int a, int b);
	}

	public interface NamesMBean {
		java.util.List<String> getNames();

		void setNames(java.util.List<String> names);

		int count(java.util.List<String> names);
	}

	@Test
	public void jmxAttributesNamesAndOperations() throws Exception {
		String target = "<host>127.0.0.1</host><port>" + jmxPort + "</port>";
		assertEquals(System.getProperty("java.vm.name"),
				request(port, "jmx_delegate(" + target + "<beanName>java.lang:type=Runtime</beanName><attribute>VmName</attribute>)"));
		assertEquals("Attribute modified", request(port, "jmx_delegate(" + target
				+ "<beanName>java.lang:type=Memory</beanName><attribute>Verbose</attribute><parameters>true</parameters>)"));
		assertTrue(ManagementFactory.getMemoryMXBean().isVerbose());
		ManagementFactory.getMemoryMXBean().setVerbose(false);
		String names = request(port, "jmx_delegate(" + target + "<beanName>java.lang:type=Memory</beanName>)");
		assertTrue(names, names.contains("HeapMemoryUsage") && names.contains("Operations:") && names.contains("gc"));
		assertEquals("Operation invoked", request(port, "jmx_delegate(" + target
				+ "<beanName>java.lang:type=Memory</beanName><attribute>gc</attribute>)"));
		// an operation whose signature has primitive types
		ManagementFactory.getPlatformMBeanServer().registerMBean(
				new StandardMBean((AdderMBean) (a, b) -> a + b, AdderMBean.class), new ObjectName("test:type=Adder"));
		assertEquals("5", request(port, "jmx_delegate(" + target
				+ "<beanName>test:type=Adder</beanName><attribute>add</attribute><parameters>2,3</parameters>)"));
		assertTrue(Long.parseLong(request(port, "jmx_delegate(" + target
				+ "<beanName>java.lang:type=Memory</beanName><attribute>HeapMemoryUsage</attribute><nestedResult>used</nestedResult>)")) > 0);
		// a type that can't be made from text: neither set nor invoked
		java.util.List<java.util.List<String>> seen = new java.util.ArrayList<>();
		ManagementFactory.getPlatformMBeanServer().registerMBean(new StandardMBean(new NamesMBean() {
			public java.util.List<String> getNames() {
				return java.util.List.of("x");
			}

			public void setNames(java.util.List<String> names) {
				seen.add(names);
			}

			public int count(java.util.List<String> names) {
				seen.add(names);
				return 0;
			}
		}, NamesMBean.class), new ObjectName("test:type=Names"));
		assertEquals("Type is not supported", request(port, "jmx_delegate(" + target
				+ "<beanName>test:type=Names</beanName><attribute>Names</attribute><parameters>a</parameters>)"));
		assertEquals("Type is not supported", request(port, "jmx_delegate(" + target
				+ "<beanName>test:type=Names</beanName><attribute>count</attribute><parameters>a</parameters>)"));
		assertEquals(0, seen.size());
		assertEquals(System.getProperty("java.vm.name"),
				request(port, "delegate(jmx," + target + "<beanName>java.lang:type=Runtime</beanName><attribute>VmName</attribute>)"));
		assertEquals("MBean not registered",
				request(port, "jmx_delegate(" + target + "<beanName>java.lang:type=Nope</beanName><attribute>X</attribute>)"));
		assertEquals("FSC_NOTSUPPORTED", request(port, "delegate(wmi,x)"));
		// WebSphere's wsadmin command line, run against the stand-in script
		assertEquals("WebSphere:type=Server State", request(port, "jmx_delegate(<webSphereInvocation>yes</webSphereInvocation>"
				+ "<webSphereHome>stubs/websphere</webSphereHome><beanName>WebSphere:type=Server</beanName><attribute>State</attribute>)"));
	}

}
