/*
 * Timer task that performs one adapter name refresh each time it runs. The constructor wires a
 * NetAdapterUpdater to the given sigar proxy and a NetAdapterNativeInvocation name source, and run
 * delegates to its update.
 */
package com.gartenix.agent.java.message_handler.network;

import java.util.TimerTask;

import com.gartenix.agent.java.util.logging.AgentLogger;

import org.hyperic.sigar.SigarProxy;

/**
 * Task that invokes network adapter map update process
 *
 *
 */
public class NetAdapterUpdateTask extends TimerTask {

	private static final AgentLogger LOGGER = AgentLogger.getLogger(NetAdapterUpdateTask.class);
	
	private NetAdapterUpdater updater;

	private static final String[] MESSAGES = {"run",
			"Could not update the adapter names"};
	
	
	public NetAdapterUpdateTask(SigarProxy sigarProxy) {
		// The updater is built once here and reused on every scheduled run.
		this.updater = new NetAdapterUpdater(sigarProxy, new NetAdapterNativeInvocation());
	}
	
	@Override
	public void run() {
		// Catching here matters because an exception escaping a java.util.Timer task stops the
		// timer thread and cancels all later runs.
		try {
			this.updater.update();
		}
		catch (Exception e) {
			LOGGER.warn(MESSAGES[0], MESSAGES[1], e);
		}
	}

	// Decodes the masked string constants
	private static char[] toXorChars(String original) {
		char[] chars = original.toCharArray();
		if (chars.length < 2) {
			chars[0] ^= 0x2a;
		}
		return chars;
	}

	private static String xorToString(char[] chars) {
		char[] masks = new char[5];
		masks[0] = (char)46;
		masks[1] = (char)34;
		masks[2] = (char)75;
		masks[3] = (char)79;
		masks[4] = (char)42;
		
		for (int i = 0, l = chars.length; i < l; i++) {
			chars[i] ^= masks[i % masks.length];
		}
		return (new String(chars)).intern();
	}
}
