package com.gartenix.agent.java.util.process;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;

/**
 * Test helper: Debian's apache2 with mod_status on a free loopback port.
 */
public class ApacheServer {
	private final File conf;
	public final int port;

	public ApacheServer(File dir) throws Exception {
		try (ServerSocket s = new ServerSocket(0)) {
			port = s.getLocalPort();
		}
		String modules = "/usr/lib/apache2/modules/";
		conf = new File(dir, "apache.conf");
		Files.write(conf.toPath(), ("ServerRoot " + dir + "\nListen 127.0.0.1:" + port + "\nServerName 127.0.0.1\n"
				+ "LoadModule mpm_event_module " + modules + "mod_mpm_event.so\n"
				+ "LoadModule status_module " + modules + "mod_status.so\n"
				+ "LoadModule authz_core_module " + modules + "mod_authz_core.so\n"
				+ "PidFile " + dir + "/apache.pid\nErrorLog " + dir + "/apache.log\nDocumentRoot " + dir + "\n"
				+ "ExtendedStatus On\n<Location /server-status>\nSetHandler server-status\nRequire all granted\n</Location>\n")
				.getBytes());
		apache("start");
	}

	public void stop() throws Exception {
		apache("stop");
	}

	private void apache(String action) throws Exception {
		new ProcessBuilder("/usr/sbin/apache2", "-f", conf.getPath(), "-k", action).inheritIO().start().waitFor();
	}
}
