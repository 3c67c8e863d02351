package com.gartenix.agent.java.util.configuration;

import com.gartenix.agent.java.enums.ConfigKey;
import com.gartenix.agent.java.util.SystemInfo;
import java.util.ArrayList;
import java.util.List;

public class AgentConfigValidator {
	
	private static boolean INITIALIZE_ALL_KNOWN_PROPERTIES = false;
	private static final String[] choices = { "true", "false" };

    public List<ConfigKey> validateConfiguration(final AgentConfiguration config) {
		final List<ConfigKey> errors = new ArrayList<ConfigKey>();
		
		this.addIfNotFlag(config, ConfigKey.AGENT_IMMEDIATE_MODE, errors);
		this.addIfValueMissing(config, ConfigKey.AGENT_SERVICE_NAME, errors);
		this.addIfValueMissing(config, ConfigKey.AGENT_SERVICE_START, errors);
		this.addIfValueMissing(config, ConfigKey.AGENT_SERVICE_STOP, errors);
		this.addIfIntUnset(config, ConfigKey.AGENT_STORE_COUNT, errors);
		this.addIfIntUnset(config, ConfigKey.AGENT_STORE_DURATION_SECONDS, errors);
		this.checkDebugLevel(config, ConfigKey.DEBUG_LEVEL, errors);		
		this.addIfNotFlag(config, ConfigKey.DISABLE_ACTIVE, errors);
		this.addIfNotFlag(config, ConfigKey.ENABLE_REMOTE_COMMANDS, errors);
		this.addIfNotFlag(config, ConfigKey.ENABLE_SENTINEL, errors);
		this.addIfValueMissing(config, ConfigKey.HOSTNAME, errors);
		this.addIfValueMissing(config, ConfigKey.LISTEN_IP, errors);
		this.addIfInvalidPort(config, ConfigKey.LISTEN_PORT, errors);
		this.addIfIntUnset(config, ConfigKey.LOCAL_SOCKET_TIMEOUT_MILLISEC, errors);
		this.addIfValueMissing(config, ConfigKey.LOG_FILE, errors);
		this.addIfIntUnset(config, ConfigKey.LOG_FILE_SIZE, errors);
		this.checkDebugLevel(config, ConfigKey.MANAGER_DEBUG_LEVEL, errors);
		this.addIfValueMissing(config, ConfigKey.MANAGER_INSTALLATION_ROOT, errors);
		this.addIfValueMissing(config, ConfigKey.MANAGER_IP, errors);
		this.addIfValueMissing(config, ConfigKey.MANAGER_LOG_FILE, errors);
		this.addIfValueMissing(config, ConfigKey.MANAGER_PID_FILE, errors);
		this.addIfInvalidPort(config, ConfigKey.MANAGER_PORT, errors);
		this.addIfValueMissing(config, ConfigKey.PID_FILE, errors);
		this.addIfIntUnset(config, ConfigKey.PING_PERIOD, errors);
		this.addIfIntUnset(config, ConfigKey.REFRESH_ACTIVECHECKS, errors);
		this.addIfValueMissing(config, ConfigKey.SERVER, errors);
		this.addIfInvalidPort(config, ConfigKey.SERVER_PORT, errors);
		this.addIfIntUnset(config, ConfigKey.SOCKET_TIMEOUT_MILLISEC, errors);
		this.addIfIntUnset(config, ConfigKey.STARTAGENTS, errors);
		this.addIfValueMissing(config, ConfigKey.TEMP_FILE_LOCATION, errors);
		this.addIfIntUnset(config, ConfigKey.TIMEOUT, errors);
		
		if (AgentConfigValidator.INITIALIZE_ALL_KNOWN_PROPERTIES) {
			this.addIfNotBoolean(config, ConfigKey.RUN_JMX_DELEGATE, errors);
			this.addIfValueMissing(config, ConfigKey.JMX_DELEGATE_HOSTNAME, errors);
			this.addIfValueMissing(config, ConfigKey.JMX_DELEGATE_HOSTNAME_PREFIX, errors);
			this.addIfInvalidPort(config, ConfigKey.JMX_DELEGATE_PORT, errors);
			this.addIfValueMissing(config, ConfigKey.JMX_DELEGATE_PORT_PREFIX, errors);
			this.addIfValueMissing(config, ConfigKey.JMX_DELEGATE_COMMAND, errors);
			this.addIfValueMissing(config, ConfigKey.JMX_DELEGATE_PARAMETERS, errors);
			this.addIfNotBoolean(config, ConfigKey.JMX_DELEGATE_ENABLED, errors);
	
			if (SystemInfo.isOsWindows()) {
				this.addIfValueMissing(config, ConfigKey.EMAIL_DELEGATE_HOSTNAME, errors);
				this.addIfValueMissing(config, ConfigKey.EMAIL_DELEGATE_HOSTNAME_PREFIX, errors);
				this.addIfInvalidPort(config, ConfigKey.EMAIL_DELEGATE_PORT, errors);
				this.addIfValueMissing(config, ConfigKey.EMAIL_DELEGATE_PORT_PREFIX, errors);
				this.addIfValueMissing(config, ConfigKey.EMAIL_DELEGATE_COMMAND, errors);
				this.addIfValueMissing(config, ConfigKey.EMAIL_DELEGATE_PARAMETERS, errors);
				this.addIfNotBoolean(config, ConfigKey.EMAIL_DELEGATE_ENABLED, errors);
				
				this.addIfNotBoolean(config, ConfigKey.RUN_WMI_DELEGATE, errors);
				this.addIfValueMissing(config, ConfigKey.WMI_DELEGATE_COMMAND, errors);
				this.addIfValueMissing(config, ConfigKey.WMI_DELEGATE_HOSTNAME, errors);
				this.addIfValueMissing(config, ConfigKey.WMI_DELEGATE_HOSTNAMEPREFIX, errors);
				this.addIfValueMissing(config, ConfigKey.WMI_DELEGATE_PARAMETERS, errors);
				this.addIfInvalidPort(config, ConfigKey.WMI_DELEGATE_PORT, errors);
				this.addIfValueMissing(config, ConfigKey.WMI_DELEGATE_PORTPREFIX, errors);
				this.addIfNotBoolean(config, ConfigKey.WMI_DELEGATE_ENABLED, errors);
			} else {
				this.addIfValueMissing(config, ConfigKey.MQSERIES_BIN_PATH, errors);
			}
		}	// else skip all known delegate-related keys
		
		
		return errors;
	}
	
	private void checkDebugLevel(AgentConfiguration agentConfiguration, ConfigKey key, List<ConfigKey> errorList) {
		final int val = agentConfiguration.getValueAsInt(key);
		if (Integer.MAX_VALUE == val || !isValidDebugLevel(val)) {
			errorList.add(key);
		}
	}
	
	private void addIfIntUnset(final AgentConfiguration config, ConfigKey key, final List<ConfigKey> errors) {
		final int value = config.getValueAsInt(key);
		if (Integer.MAX_VALUE == value) {
			errors.add(key);
		}
	}

	private void addIfValueMissing(AgentConfiguration config, ConfigKey key, List<ConfigKey> errors) {
		final Object value = config.getValue(key);
		if (null == value) {
			errors.add(key);
		}
	}
	
	private void addIfNotBoolean(AgentConfiguration config, ConfigKey key, List<ConfigKey> errors) {
		final String value = config.getValueAsString(key);
		
		if (!this.isBooleanString(value)) {
			errors.add(key);
		}
	}
	
	private void addIfInvalidPort(AgentConfiguration config, ConfigKey key, List<ConfigKey> errors) {
		final int value = config.getValueAsInt(key);
		if (Integer.MAX_VALUE == value || !isValidPort(value)) {
			errors.add(key);
		}
	}
	
	private void addIfNotFlag(AgentConfiguration config, ConfigKey key, List<ConfigKey> errors) {
		final int value = config.getValueAsInt(key);
		if (Integer.MAX_VALUE == value || !isFlag(value)) {
			errors.add(key);
		}
	}
	
	private boolean isValidPort(int port) {
		if (0 <= port && 65535 >= port) {
			return true;
		} else {
			return false;
		}
	}
	
	private boolean isValidDebugLevel(int level) {
		if (0 <= level && 6 >= level) {
			return true;
		} else {
			return false;
		}
	}
	
	private boolean isFlag(int input) {
		if (0 == input || 1 == input) {
			return true;
		} else {
			return false;
		}
	}
	
	private boolean isBooleanString(String value) {
		if (choices[1].equals(value) || choices[0].equals(value)) {
			return true;
		} else {
			return false;
		}
	}

	private static char[] decodeChars(String encodedString) {
		final char[] encodedCharArray = encodedString.toCharArray();
		if (!(1 < encodedCharArray.length)) {
			encodedCharArray[0] = (char) (encodedCharArray[0] ^ '\u0053');
		}

		return encodedCharArray;
	}

	private static String decodeString(char[] encodedString) {
		int xorKey = 1;
		int keyType = 5;
		
		for (int i = 0, length = encodedString.length; length > i; i++) {
			final int index = i % keyType;
			switch (index) {
				case 0:
					xorKey = '\u006a';
					break;
				case 1:
					xorKey = '\u0001';
					break;
				case 2:
					xorKey = '\u0002';
					break;
				case 3:
					xorKey = '\u007c';
					break;
				default:
					xorKey = '\u0053';
					break;
			}
			char decodedChar = (char) (encodedString[i] ^ xorKey);
			encodedString[i] = decodedChar;
		}

		// Convert encoded char array to String, intern and return it
		String decodedString = new String(encodedString).intern();

		return decodedString;
	}
}
