package com.gartenix.agent.java.message_handler.jmx_delegate;

/**
 * The parameters of a JMX request, parsed from its XML payload.
 */
public interface JmxParameters {

	String getAdvancedUri();

	String getAttribute();

	String getBeanName();

	String getHost();

	String getJmxDelegateVersion();

	String getNestedResult();

	String[] getParameterArray();

	int getParameterCount();

	String getParameters();

	String getPassword();

	String getPort();

	String getProtocol();

	String getUserName();

	String getWebLogicInvocation();

	String getWebSphereHome();

	String getWebSphereInvocation();

	boolean parameterExists(final String parameterName);
}
