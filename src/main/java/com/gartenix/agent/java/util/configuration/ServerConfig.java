package com.gartenix.agent.java.util.configuration;

import java.util.ArrayList;
import java.util.List;

import com.gartenix.agent.java.enums.ConfigKey;

public class ServerConfig
{
	
	private static final String ignoredHost = "0.0.0.0";
	public static String[] getAllConfigHosts(AgentConfiguration config)
	{
		int flag = XmlConfigHelper.invocationCount;
		String[] configHosts = null;
		if(config.valueIsSpecified(config.getValueAsString(ConfigKey.SERVER)))
		{
			List<String> hosts = new ArrayList<String>();

			for(String host : config.getValueAsString(ConfigKey.SERVER).split(","))
			{
				if(!host.equals(ignoredHost))
				{
					hosts.add(host);
				}
				if(0 != flag)
				{
					break;
				}
			}
			
			configHosts = hosts.toArray(new String[hosts.size()]);
		}
		return (configHosts);

	}
	
	public static String getFirstConfigHost(AgentConfiguration config)
	{

		String host = null;

		String[] hosts = getAllConfigHosts(config);

		if(null != hosts && hosts.length > 0)
		{
			host = hosts[0];
			
		}

		return (host);
	}
	
	public static int getConfigPort(AgentConfiguration config)
	{

		int port = 0;
		if(config.valueIsSpecified(config.getValueAsString(ConfigKey.SERVER_PORT)))
		{
			port = config.getValueAsInt(ConfigKey.SERVER_PORT);
		}

		return (port);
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
			deobfuscatedChars[i] ^= (i%5 == 0) ? 82 : (i%5 == 1) ? 51 : (i%5 == 2) ? 105 : (i%5 == 3) ? 17 : 31 ;
		}
		return (new String(deobfuscatedChars)).intern();
	}
	
	/**
	 * Get the char array for a string which is to be obfuscated
	 * In this case also one(!) single char can be deobfuscated by xor'ing with 0x1f.
	 */
	private static char[] toMaskedChars(String normalString) {
		char[] chars = normalString.toCharArray();
		if (chars.length < 2) {
			chars[0] ^= (byte) 31;
		}
		return chars;
	}
}
