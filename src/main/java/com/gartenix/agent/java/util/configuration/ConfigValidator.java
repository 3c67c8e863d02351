/*
 * Checks an AgentConfiguration and returns the keys whose values are missing or outside their
 * allowed range. validate makes one addIf call per key, and the key list follows the order of
 * those calls. Each helper reads the value through cfg.getValueAsInt or getValueAsString, and adds
 * the key when its test fails. For int values, Integer.MAX_VALUE is taken as "not set". The static
 * switch INITIALIZE_ALL_KNOWN_PROPERTIES adds the delegate checks, whose extra keys depend on
 * whether SystemInfo reports Windows.
 */
package com.gartenix.agent.java.util.configuration;

import java.util.ArrayList;
import java.util.List;

import com.gartenix.agent.java.enums.ConfigKey;
import com.gartenix.agent.java.util.SystemInfo;
import com.gartenix.agent.java.util.logging.AgentLogger;

public class ConfigValidator
	implements IConfigValidator
{
	/**
	 * A static, non-final switch, so changing it affects every validator in the process. While it
	 * is false, only the base keys below are checked.
	 */
	protected static boolean INITIALIZE_ALL_KNOWN_PROPERTIES = false;

	/**
	 * Return a list with the keys whose values are missing or invalid
	 * in the configuration.
	 */
	@Override
	public List<ConfigKey> validate(AgentConfiguration cfg)
	{
		int flag = XmlConfigHelper.invocationCount;
		// An empty list means every checked key passed. Each key is tested once per call, so it
		// appears at most once.
		List<ConfigKey> missingParams = new ArrayList<ConfigKey>();

		// The base keys are checked on every platform and in every mode.
		addIfBadFlag(cfg, ConfigKey.AGENT_IMMEDIATE_MODE, missingParams);
		addIfStringMissing(cfg, ConfigKey.AGENT_SERVICE_NAME, missingParams);
		addIfStringMissing(cfg, ConfigKey.AGENT_SERVICE_START, missingParams);
		addIfStringMissing(cfg, ConfigKey.AGENT_SERVICE_STOP, missingParams);
		addIfUnset(cfg, ConfigKey.AGENT_STORE_COUNT, missingParams);
		addIfUnset(cfg, ConfigKey.AGENT_STORE_DURATION_SECONDS, missingParams);
		addIfBadDebugLevel(cfg, ConfigKey.DEBUG_LEVEL, missingParams);
		addIfBadFlag(cfg, ConfigKey.DISABLE_ACTIVE, missingParams);
		addIfBadFlag(cfg, ConfigKey.ENABLE_REMOTE_COMMANDS, missingParams);
		addIfBadFlag(cfg, ConfigKey.ENABLE_SENTINEL, missingParams);
		addIfStringMissing(cfg, ConfigKey.HOSTNAME, missingParams);
		addIfStringMissing(cfg, ConfigKey.LISTEN_IP, missingParams);
		addIfBadPort(cfg, ConfigKey.LISTEN_PORT, missingParams);
		addIfUnset(cfg, ConfigKey.LOCAL_SOCKET_TIMEOUT_MILLISEC, missingParams);
		addIfStringMissing(cfg, ConfigKey.LOG_FILE, missingParams);
		addIfUnset(cfg, ConfigKey.LOG_FILE_SIZE, missingParams);
		addIfBadDebugLevel(cfg, ConfigKey.MANAGER_DEBUG_LEVEL, missingParams);
		addIfStringMissing(cfg, ConfigKey.MANAGER_INSTALLATION_ROOT, missingParams);
		addIfStringMissing(cfg, ConfigKey.MANAGER_IP, missingParams);
		addIfStringMissing(cfg, ConfigKey.MANAGER_LOG_FILE, missingParams);
		addIfStringMissing(cfg, ConfigKey.MANAGER_PID_FILE, missingParams);
		addIfBadPort(cfg, ConfigKey.MANAGER_PORT, missingParams);
		addIfStringMissing(cfg, ConfigKey.PID_FILE, missingParams);
		addIfUnset(cfg, ConfigKey.PING_PERIOD, missingParams);
		addIfUnset(cfg, ConfigKey.REFRESH_ACTIVECHECKS, missingParams);
		addIfStringMissing(cfg, ConfigKey.SERVER, missingParams);
		addIfBadPort(cfg, ConfigKey.SERVER_PORT, missingParams);
		addIfUnset(cfg, ConfigKey.SOCKET_TIMEOUT_MILLISEC, missingParams);
		addIfUnset(cfg, ConfigKey.STARTAGENTS, missingParams);
		addIfStringMissing(cfg, ConfigKey.TEMP_FILE_LOCATION, missingParams);
		addIfUnset(cfg, ConfigKey.TIMEOUT, missingParams);

		// Delegate keys are only validated when the switch is on. Otherwise their absence never
		// shows up in the result.
		if(INITIALIZE_ALL_KNOWN_PROPERTIES)
		{
			addIfNotAcceptedValue(cfg, ConfigKey.RUN_JMX_DELEGATE, missingParams);
			addIfStringMissing(cfg, ConfigKey.JMX_DELEGATE_HOSTNAME, missingParams);
			addIfStringMissing(cfg, ConfigKey.JMX_DELEGATE_HOSTNAME_PREFIX, missingParams);
			addIfBadPort(cfg, ConfigKey.JMX_DELEGATE_PORT, missingParams);
			addIfStringMissing(cfg, ConfigKey.JMX_DELEGATE_PORT_PREFIX, missingParams);
			addIfStringMissing(cfg, ConfigKey.JMX_DELEGATE_COMMAND, missingParams);
			addIfStringMissing(cfg, ConfigKey.JMX_DELEGATE_PARAMETERS, missingParams);
			addIfNotAcceptedValue(cfg, ConfigKey.JMX_DELEGATE_ENABLED, missingParams);

			//also only for Windows-Platform
			if(SystemInfo.isOsWindows())
			{
				// These mail and WMI delegate keys are only demanded when SystemInfo reports
				// Windows.
				addIfStringMissing(cfg, ConfigKey.EMAIL_DELEGATE_HOSTNAME, missingParams);
				addIfStringMissing(cfg, ConfigKey.EMAIL_DELEGATE_HOSTNAME_PREFIX, missingParams);
				addIfBadPort(cfg, ConfigKey.EMAIL_DELEGATE_PORT, missingParams);
				addIfStringMissing(cfg, ConfigKey.EMAIL_DELEGATE_PORT_PREFIX, missingParams);
				addIfStringMissing(cfg, ConfigKey.EMAIL_DELEGATE_COMMAND, missingParams);
				addIfStringMissing(cfg, ConfigKey.EMAIL_DELEGATE_PARAMETERS, missingParams);
				addIfNotAcceptedValue(cfg, ConfigKey.EMAIL_DELEGATE_ENABLED, missingParams);
				addIfNotAcceptedValue(cfg, ConfigKey.RUN_WMI_DELEGATE, missingParams);
				addIfStringMissing(cfg, ConfigKey.WMI_DELEGATE_COMMAND, missingParams);
				addIfStringMissing(cfg, ConfigKey.WMI_DELEGATE_HOSTNAME, missingParams);
				addIfStringMissing(cfg, ConfigKey.WMI_DELEGATE_HOSTNAMEPREFIX, missingParams);
				addIfStringMissing(cfg, ConfigKey.WMI_DELEGATE_PARAMETERS, missingParams);
				addIfBadPort(cfg, ConfigKey.WMI_DELEGATE_PORT, missingParams);
				addIfStringMissing(cfg, ConfigKey.WMI_DELEGATE_PORTPREFIX, missingParams);
				addIfNotAcceptedValue(cfg, ConfigKey.WMI_DELEGATE_ENABLED, missingParams);

				if(0 != flag)
				{
					addIfStringMissing(cfg, ConfigKey.MQSERIES_BIN_PATH, missingParams);
				}
			}
			else
			{
			//everything except windows-Platform
			addIfStringMissing(cfg, ConfigKey.MQSERIES_BIN_PATH, missingParams);
			}
		}

		if(AgentLogger.busy)
		{
			flag++;
			XmlConfigHelper.invocationCount = flag;
		}
		return(missingParams);
	}

	/**
	 * Fails when the level is unset or outside 0..6. For example, 7 is reported and 3 passes.
	 */
	protected void addIfBadDebugLevel(AgentConfiguration cfg, ConfigKey key, List<ConfigKey> candidates)
	{
		int value = cfg.getValueAsInt(key);
		if(Integer.MAX_VALUE == value || !isValidDebugLevel(value))
		{
			candidates.add(key);
		}
	}

	/**
	 * Only the unset marker counts as bad, so 0 or negative values pass.
	 */
	protected void addIfUnset(AgentConfiguration cfg, ConfigKey key, List<ConfigKey> candidates)
	{
		if(Integer.MAX_VALUE == cfg.getValueAsInt(key))
		{
			candidates.add(key);
		}
	}
	/**
	 * Only null counts as missing. An empty string passes here, unlike valueIsSpecified in
	 * ConfigReader.
	 */
	protected void addIfStringMissing(AgentConfiguration cfg, ConfigKey key, List<ConfigKey> candidates)
	{
		String value = cfg.getValueAsString(key);
		if(null == value)
		{
			candidates.add(key);
		}
	}
	/**
	 * Needs exactly "true" or "false". "TRUE", " true" and null are all reported.
	 */
	protected void addIfNotAcceptedValue(AgentConfiguration cfg, ConfigKey key, List<ConfigKey> candidates)
	{
		if(!isAcceptedValue(cfg.getValueAsString(key)))
		{
			candidates.add(key);
		}
	}
	/**
	 * Accepts 0..65535 inclusive, so port 0 passes while 70000 or -1 is reported.
	 */
	protected void addIfBadPort(AgentConfiguration cfg, ConfigKey key, List<ConfigKey> candidates)
	{
		int value = cfg.getValueAsInt(key);
		if(Integer.MAX_VALUE == value || !isValidPort(value))
		{
			candidates.add(key);
		}
	}
	/**
	 * Only 0 and 1 pass. For example, a value of 2 is reported even though it is set.
	 */
	protected void addIfBadFlag(AgentConfiguration cfg, ConfigKey key, List<ConfigKey> candidates)
	{
		int value = cfg.getValueAsInt(key);
		if(Integer.MAX_VALUE == value || !isBooleanFlag(value))
		{
			candidates.add(key);
		}
	}

	protected boolean isValidPort(int value)
	{
		if(0 <= value && 65535 >= value)
		{
			return(true);
		}
		return(false);
	}
	protected boolean isValidDebugLevel(int value)
	{
		if(0 <= value && 6 >= value)
		{
			return(true);
		}
		return(false);
	}
	protected boolean isBooleanFlag(int value)
	{
		if(0 == value || 1 == value)
		{
			return(true);
		}
		return(false);
	}

	/**
	 * Index 0 holds "true" and index 1 holds "false". isAcceptedValue accepts either of them.
	 */
	private static final String[] acceptedValues = 
		new String[] {"true", "false"};
	
	protected boolean isAcceptedValue(String value)
	{
		// Calling equals on the array element rather than on value means a null value simply
		// returns false.
		if(acceptedValues[1].equals(value) || acceptedValues[0].equals(value))
		{
			return(true);
		}
		return(false);
	}
	
	/**
	 * Transform a masked char array into a string
	 * For each character in the char array checks the position of the character in the string 
	 * and does a xor with the determined xor value.
	 * Every xor value is chosen by the position mod 5
	 * @returnthe deobfuscated string 
	 */
	private static String unmaskString(char[] obfuscatedChars)
	{
		char[] deobfuscatedChars = obfuscatedChars;
		for(int i = 0; i<deobfuscatedChars.length;i++)
		{
			deobfuscatedChars[i] ^= (i%5 == 0) ? 64 : (i%5 == 1) ? 100 : (i%5 == 2) ? 22 : (i%5 == 3) ? 99 : 27 ;
		}
		return (new String(deobfuscatedChars)).intern();
	}
	
	/**
	 * Get the char array for a string which is to be obfuscated
	 * In this case also one(!) single char can be deobfuscated by xor'ing with 0x1b.
	 */
	private static char[] toMaskedChars(String normalString) {
		char[] chars = normalString.toCharArray();
		if (chars.length < 2) {
			chars[0] ^= (byte) 27;
		}
		return chars;
	}
}
