package com.gartenix.agent.java.util.configuration;

import java.util.Map;

import com.gartenix.agent.java.enums.ConfigKey;

public interface IConfigInitializer
{
	/**
	 * init the specified configuration map with default values.
	 *
	 * @param cfg
	 */
	void setDefaultIfEmpty(Map<ConfigKey, Object> cfg);
}
