package com.gartenix.agent.java.util.configuration;

import java.util.Map;

import com.gartenix.agent.java.enums.ConfigKey;

public interface IConfigReader
{
	/**
	 * reads all ConfigKeys into the specified map from specified file.
	 *
	 * @param filename
	 * @param map
	 * @throw if config file cannot be read or parsing error occurs.
	 */
	void read(String filename, Map<ConfigKey, Object> map);
}
