package com.gartenix.agent.java.message_handler;

import static com.gartenix.agent.java.AgentTestSupport.*;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.math.BigInteger;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

import org.hyperic.sigar.Sigar;
import org.junit.BeforeClass;
import org.junit.Test;

import com.gartenix.agent.java.enums.ConfigKey;
import com.gartenix.agent.java.main.FlexAgent;
import com.gartenix.agent.java.main.MessageProcessor;
import com.gartenix.agent.java.main.active_check.ActiveCheck;
import com.gartenix.agent.java.util.configuration.DefaultConfiguration;

/**
 * The system, host, file and log items, over the listener of an agent started by
 * FlexAgent.main, against what Java and Sigar read themselves.
 */
public class SystemItemsTest {

	private static final Sigar SIGAR = new Sigar();
	private static File dir;
	private static int port;

	@BeforeClass
	public static void startAgent() throws Exception {
		dir = Files.createTempDirectory("items").toFile();
		try (ServerSocket s = new ServerSocket(0)) {
			port = s.getLocalPort();
		}
		File config = agentConfig(dir, port, prop("ENABLE_REMOTE_COMMANDS", "1"));
		FlexAgent.main(new String[] { "-c", config.getPath() });
	}

	@Test
	public void cpuItems() throws Exception {
		// every parameter given, none missing: the CPUs are counted all the same
		assertTrue(request(port, "cpu_utilization(0,user,avg1,x,y)").matches("-?[0-9.]+"));
		double idle = Double.parseDouble(request(port, "cpu_utilization(all,idle,avg1)"));
		assertTrue(idle >= 0 && idle <= 100);
		assertTrue(request(port, "cpu_utilization(0,user)").matches("-?[0-9.]+"));
		assertTrue(request(port, "cpu_interrupts").matches("[0-9]+"));
		assertEquals("FSC_NOTSUPPORTED", request(port, "cpu_switches"));
		assertEquals("FSC_NOTSUPPORTED", request(port, "cpu_utilization(all,bogus)"));
	}

	@Test
	public void memorySwapAndLoadItems() throws Exception {
		assertEquals(SIGAR.getMem().getTotal(), Long.parseLong(request(port, "memory_size(total)")));
		assertEquals(SIGAR.getSwap().getTotal(), Long.parseLong(request(port, "swap_size(,total)")));
		assertEquals(request(port, "swap_size(,total)"), request(port, "swap_size"));
		// a number also on a host without swap
		assertTrue(request(port, "swap_size(,pfree)").matches("[0-9.]+") && request(port, "swap_size(,pused)").matches("[0-9.]+"));
		double used = Double.parseDouble(request(port, "memory_size(pused)"));
		assertTrue(used > 0 && used < 100);
		assertTrue(request(port, "swap_in").matches("[0-9]+") && request(port, "swap_out").matches("[0-9]+"));
		assertEquals(SIGAR.getLoadAverage()[0], Double.parseDouble(request(port, "system_load")), 1.0);
		assertEquals("FSC_NOTSUPPORTED", request(port, "memory_size(bogus)"));
	}

	@Test
	public void processItems() throws Exception {
		String user = System.getProperty("user.name");
		assertTrue(Integer.parseInt(request(port, "number_processes(," + user + ")")) >= 1);
		assertTrue(Integer.parseInt(request(port, "number_processes(," + user + ",run)")) >= 0);
		assertTrue(Long.parseLong(request(port, "process_memory(," + user + ",max)")) > 0);
		// by name: the path of the executable
		String java = ProcessHandle.current().info().command().get();
		assertTrue(Integer.parseInt(request(port, "number_processes(" + java + "," + user + ")")) >= 1);
		// a user without processes
		assertEquals(0, Double.parseDouble(request(port, "process_memory(,no_such_user,avg)")), 0);
		assertEquals("0", request(port, "process_memory(,no_such_user,min)"));
		assertEquals("FSC_NOTSUPPORTED", request(port, "number_processes(,," + "zombies)"));
	}

	@Test
	public void hostItems() throws Exception {
		assertEquals(SIGAR.getNetInfo().getHostName(), request(port, "host_name"));
		long uptime = (long) SIGAR.getUptime().getUptime();
		assertEquals(uptime, Long.parseLong(request(port, "host_uptime")), 5);
		assertEquals(System.currentTimeMillis() / 1000 - uptime, Long.parseLong(request(port, "host_boottime")), 5);
		assertTrue(request(port, "host_information").contains(SIGAR.getNetInfo().getHostName()));
		assertTrue(request(port, "host_local_time").startsWith(new SimpleDateFormat("yyyy-MM-dd,").format(new Date())));
		long timers = timerThreads();
		assertEquals("hi", request(port, "host_run(echo hi)"));
		assertEquals("hi", request(port, "host_run(echo hi)"));
		// no timer thread is left behind by a command
		for (int i = 0; i < 20 && timerThreads() > timers; i++) {
			Thread.sleep(50);
		}
		assertTrue(timerThreads() <= timers);
		DefaultConfiguration.getInstance().getContents().put(ConfigKey.ENABLE_REMOTE_COMMANDS, "0");
		try {
			assertEquals("FSC_NOTSUPPORTED", request(port, "host_run(echo hi)"));
		} finally {
			DefaultConfiguration.getInstance().getContents().put(ConfigKey.ENABLE_REMOTE_COMMANDS, "1");
		}
	}

	@Test
	public void filesystemItems() throws Exception {
		assertEquals(SIGAR.getFileSystemUsage("/").getTotal(), Long.parseLong(request(port, "filesystem_size(/,total)")));
		assertEquals(SIGAR.getFileSystemUsage("/").getFiles(), Long.parseLong(request(port, "filesystem_inode(/)")));
		assertTrue(request(port, "filesystem_device_read(/,bytes)").matches("[0-9]+"));
		assertTrue(request(port, "filesystem_device_write(/,operations)").matches("[0-9]+"));
		assertTrue(Arrays.asList(request(port, "filesystem_filesystems").split(",")).contains("/"));
		assertEquals("FSC_NOTSUPPORTED", request(port, "filesystem_size(/,bogus)"));
	}

	@Test
	public void fileItems() throws Exception {
		File file = new File(dir, "f.txt");
		Files.write(file.toPath(), "hello\nworld 42\n".getBytes());
		String path = file.getPath();
		assertEquals("15", request(port, "filesystem_filesize(" + path + ")"));
		assertEquals("1", request(port, "filesystem_file_exists(" + path + ")"));
		assertEquals("0", request(port, "filesystem_file_exists(" + path + ".missing)"));
		assertEquals("1772798016", request(port, "filesystem_checksum(" + path + ")"));
		assertEquals(file.lastModified() / 1000 * 1000, Long.parseLong(request(port, "filesystem_time(" + path + ",modify)")));
		assertEquals("world", request(port, "filesystem_regexpression(" + path + ",wor.d)"));
		assertEquals("1", request(port, "filesystem_regmatch(" + path + ",wor.d)"));
		assertEquals("0", request(port, "filesystem_regmatch(" + path + ",zzz)"));
		assertEquals("FSC_ERROR", request(port, "filesystem_filesize(" + path + ".missing)"));
		// a digest with a leading zero keeps it
		for (int i = 0;; i++) {
			byte[] data = ("x" + i).getBytes();
			byte[] digest = MessageDigest.getInstance("MD5").digest(data);
			if (digest[0] == 0) {
				Files.write(file.toPath(), data);
				String md5 = request(port, "filesystem_file_md5sum(" + path + ")");
				assertEquals(32, md5.length());
				assertEquals(new BigInteger(1, digest), new BigInteger(md5, 16));
				break;
			}
		}
	}

	@Test
	public void logReaderReturnsOnlyTheNewMatchingLines() throws Exception {
		String day = new SimpleDateFormat("yyyyMMdd").format(new Date());
		File log = new File(dir, "app_" + day + ".log");
		Files.write(log.toPath(), "INFO start\nERROR one\n".getBytes());
		ActiveCheck check = new ActiveCheck();
		check.setKey("filesystem_logreader(" + dir + "/app_${yyyyMMdd}.log,ERROR)");
		assertEquals(Arrays.asList(), lines(check));
		Files.write(log.toPath(), "ERROR two\nINFO more\nERROR three\n".getBytes(), java.nio.file.StandardOpenOption.APPEND);
		assertEquals(Arrays.asList("ERROR two", "ERROR three"), lines(check));
		assertEquals(Arrays.asList(), lines(check));
	}

	private static long timerThreads() {
		return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().startsWith("Timer-")).count();
	}

	private static Object lines(ActiveCheck check) {
		return ((ListMessageResult) new MessageProcessor().processMessage(check).getMessageResult()).getResults();
	}

}
