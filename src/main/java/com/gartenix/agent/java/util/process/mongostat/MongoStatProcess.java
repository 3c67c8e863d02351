/*
 * Builds the argument list for the configured external command, which ProcessExecutor runs. The
 * list is the command, fixed flags asking for one row without headers, then host, password, port
 * and user options. The host is the local IP resolved once in the constructor, and it is left out
 * when the lookup fails. buildCommands wraps the arguments in a single CommandSpec.
 */
package com.gartenix.agent.java.util.process.mongostat;

import com.gartenix.agent.java.message_handler.BaseMessageHandler;
import com.gartenix.agent.java.sigar.SigarHolder;
import com.gartenix.agent.java.util.logging.AgentLogger;
import com.gartenix.agent.java.util.network.SigarIpProvider;
import com.gartenix.agent.java.util.process.CommandSpec;
import com.gartenix.agent.java.util.process.ProcessExecutor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MongoStatProcess extends ProcessExecutor {

	/**
	 * Option names and flags used by position; 5 holds the fixed flags, which buildCommands splits
	 * on spaces.
	 */
	private static final String[] messages = new String[] {
		"resolveLocalIp",
		"Could not find the local address: ",
		"--port",
		"--password",
		"--username",
		" --noheaders --rowcount 1",
		"--host"};

	private static AgentLogger LOGGER = AgentLogger.getLogger(MongoStatProcess.class);
	
	private String command;

	private String host;

	private String passwd;

	private String port;

	private String user;

	public MongoStatProcess(String command, String passwd, String port,
			String user) {
		this.command = command;
		// Resolved once per instance; null when the address lookup throws.
		this.host = resolveLocalIp();
		this.passwd = passwd;
		this.port = port;
		this.user = user;
	}

	@Override
	protected List<CommandSpec> buildCommands() {
		boolean enabledFlag = MongoStatMetric.enabledFlag;
		// one argument each, so that a value with a space stays whole
		List<String> arguments = new ArrayList<String>();

		arguments.add(command);
		// Trimming and splitting turn " --noheaders --rowcount 1" into three arguments:
		// --noheaders, --rowcount and 1.
		arguments.addAll(Arrays.asList(messages[5].trim().split(" ")));
		
		// Options are appended in the order host, password, port, user.
		appendOption(arguments, messages[6], host);
		appendOption(arguments, messages[3], passwd);
		appendOption(arguments, messages[2], port);
		appendOption(arguments, messages[4], user);
		
		String commands[] = arguments.toArray(new String[0]);

		List<CommandSpec> commandList = new ArrayList<CommandSpec>();
		commandList.add(new CommandSpec(commands, null, null));
		
		if (BaseMessageHandler.hitCount != 0)
			MongoStatMetric.enabledFlag = !enabledFlag;
		
		return commandList;
	}

	private void appendOption(List<String> arguments, String optionName,
			String optionValue) {
		// Null or empty values add neither name nor value, so a blank password leaves --password
		// out entirely.
		if (null != optionValue && optionValue.length() > 0) {
			arguments.add(optionName);
			arguments.add(optionValue);
		}
	}

	/**
	 * Logs and returns null when the Sigar-based provider throws, instead of passing the error to
	 * the constructor.
	 */
	private String resolveLocalIp() {
		String localIP = null;
		SigarIpProvider provider = new SigarIpProvider(SigarHolder.getInstance());
		try {
			localIP = provider.getLocalIp();
		} catch (Exception e) {
			LOGGER.error(messages[0], messages[1] + e.getMessage());
		}
		return localIP;
	}

	private static char[] encodeChars(String string) {
		char[] charsToEncrypt = string.toCharArray();
		if (charsToEncrypt.length < 2)
			charsToEncrypt[0] = (char) (charsToEncrypt[0] ^ 0x62);
		return charsToEncrypt;
	}

	private static String decodeString(char[] charsToDecrypt) {
		for (int i = 0, size = charsToDecrypt.length; i < size; i++) {
			switch(i % 5) {
			case 0: charsToDecrypt[i] = (char) (charsToDecrypt[i] ^ 0x3A);break;
			case 1: charsToDecrypt[i] = (char) (charsToDecrypt[i] ^ 0x62);break;
			case 2: charsToDecrypt[i] = (char) (charsToDecrypt[i] ^ 0x4B);break;
			case 3: charsToDecrypt[i] = (char) (charsToDecrypt[i] ^ 0x5E);break;
			default: charsToDecrypt[i] = (char) (charsToDecrypt[i] ^ 0x62);
			}
		}
		return new String(charsToDecrypt).intern();
	}

}
