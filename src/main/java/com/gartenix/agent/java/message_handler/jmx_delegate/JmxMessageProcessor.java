package com.gartenix.agent.java.message_handler.jmx_delegate;

/**
 * Runs one JMX request described by its parameters.
 */
public interface JmxMessageProcessor {

	void setSystemParameters(JmxParameters parameters);

	String processMessage() throws Exception;
}
