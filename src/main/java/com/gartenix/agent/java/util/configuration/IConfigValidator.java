package com.gartenix.agent.java.util.configuration;

import java.util.List;

import com.gartenix.agent.java.enums.ConfigKey;

public interface IConfigValidator
{
	/**
	 * validate the specified configuration for all required ConfigKeys. Return
	 * a list with the keys which value is not expected.
	 */
	List<ConfigKey> validate(AgentConfiguration cfg);
}
