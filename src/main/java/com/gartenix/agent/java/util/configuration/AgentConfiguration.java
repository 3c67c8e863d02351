/*
 * Declares the agent's configuration contract: a block of default values plus accessors that read
 * settings keyed by ConfigKey as strings, ints, longs or raw objects. Every default is a String,
 * even ports, periods and levels, so numeric reads go through the int and long accessors, whose
 * fallback is also a String. Many settings pair a Unix-style default with a _WIN variant for
 * Windows paths or commands, and the interface itself does not pick between them.
 */
package com.gartenix.agent.java.util.configuration;

import java.io.File;
import java.util.Map;

import com.gartenix.agent.java.enums.ConfigKey;

/**
 * Represents the Configuration object of this application, with its default values
 */
public interface AgentConfiguration {
	/**
	 * Built with File.separator, so the path follows the running platform: on Unix it reads
	 * /gartenix/system_config/global.properties, and on Windows it has backslashes and no drive
	 * letter.
	 */
	String GLOBAL_PROP_FILE_DEFAULT = File.separator + "gartenix" + File.separator + "system_config"
			+ File.separator + "global.properties";
	String FSEDITION_FILE_DEFAULT = File.separator + "gartenix" + File.separator + "FSEDITION";
	String HOSTNAME_DEFAULT = "localhost";
	String SERVER_DEFAULT = "";
	String SERVER_PORT_DEFAULT = "8043";
	String LISTEN_IP_DEFAULT = "0.0.0.0";
	String LISTEN_PORT_DEFAULT = "8042";
	/**
	 * Read as an int by AgentLogger.initializeLogging through getValueAsInt(ConfigKey.DEBUG_LEVEL,
	 * DEBUG_LEVEL_DEFAULT), which sets the root logger level from it.
	 */
	String DEBUG_LEVEL_DEFAULT = "2";
	String MANAGER_IP_DEFAULT = "0.0.0.0";
	String MANAGER_PORT_DEFAULT = "8044";
	/**
	 * Each setting with a _WIN twin keeps two defaults side by side; nothing in this interface
	 * chooses between them at runtime.
	 */
	String MANAGER_INSTALLATION_ROOT_DEFAULT = "/opt/gartenix/agent_manager";
	String MANAGER_INSTALLATION_ROOT_DEFAULT_WIN = "C:\\Program Files\\firescope\\agent_manager";
	String PID_FILE_DEFAULT = "/var/run/flex_agent.pid";
	String PID_FILE_DEFAULT_WIN = "C:\\Program Files\\firescope\\agent\\logs\\flex_agent.pid";
	String MANAGER_PID_FILE_DEFAULT = "/var/run/flex_agent_manager.pid";
	String MANAGER_PID_FILE_DEFAULT_WIN = "C:\\Program Files\\firescope\\agent\\cache\\firescope_agent_managerd.pid";
	String MANAGER_DEBUG_LEVEL_DEFAULT = "5";
	String LOG_FILE_DEFAULT = "/opt/gartenix/agent/log/flex_agent.log";
	String LOG_FILE_DEFAULT_WIN = "C:\\Program Files\\firescope\\agent\\logs\\flex_agent.log";
	/**
	 * AgentLogger appends "MB" to this value when it sizes the rolling log file, so the default
	 * gives a maximum size of 1MB per file.
	 */
	String LOG_FILE_SIZE_DEFAULT = "1";
	String TIMEOUT_DEFAULT = "5";
	String COLLECTION_PERIOD_DEFAULT = "300";
	String PING_PERIOD_DEFAULT = "60000";
	String AGENT_SERVICE_NAME_DEFAULT = "flex_agent";
	String AGENT_SERVICE_NAME_DEFAULT_WIN = "GarteNix Agent";
	String AGENT_SERVICE_START_DEFAULT = "/etc/init.d/flex_agent start";
	String AGENT_SERVICE_START_DEFAULT_WIN = "";
	String AGENT_SERVICE_STOP_DEFAULT = "/etc/init.d/flex_agent stop";
	String AGENT_SERVICE_STOP_DEFAULT_WIN = "";
	String AGENT_IMMEDIATE_MODE_DEFAULT = "1";
	String AGENT_STORE_DURATION_SECONDS_DEFAULT = "300";
	String AGENT_STORE_COUNT_DEFAULT = "100";
	String SOCKET_TIMEOUT_MILLISEC_DEFAULT = "500";
	String LOCAL_SOCKET_TIMEOUT_MILLISEC_DEFAULT = "100";
	String REFRESH_ACTIVECHECKS_DEFAULT = "120";
	String DISABLE_ACTIVE_DEFAULT = "0";
    String ENABLE_SENTINEL_DEFAULT = "0";
	String ENABLE_REMOTE_COMMANDS_DEFAULT = "0";
	String TEMP_FILE_LOCATION_DEFAULT = "/opt/gartenix/agent/cache";
	String TEMP_FILE_LOCATION_DEFAULT_WIN = "C:\\Program Files\\firescope\\agent\\cache";

	/**
	 * Boolean switches in this group are the text "false" rather than boolean values, so callers
	 * must parse them.
	 */
	String MONGOSTAT_ENABLED_DEFAULT = "false";
	String MONGO_STAT_COLLECTION_PERIOD_MILLI_SEC_DEFAULT = "60000";
	String MONGO_USER_DEFAULT = "";
	String MONGO_PASSWORD_DEFAULT = "";
	String MONGO_PORT_DEFAULT = "27017";

	String JMX_DELEGATE_ENABLED_DEFAULT = "false";
	String RUN_JMX_DELEGATE_DEFAULT = "false";
	String JMX_DELEGATE_COMMAND_DEFAULT = "java";
	String JMX_DELEGATE_COMMAND_DEFAULT_WIN = "";
	String JMX_DELEGATE_PARAMETERS_DEFAULT = "-cp .\\modules\\jmxdelegate\\jar\\jmxdelegate.jar;.\\modules\\jmxdelegate\\jar\\log4j.jar com.gartenix.jmx.server.JMXServer";
	String JMX_DELEGATE_PARAMETERS_DEFAULT_WIN = "-Xms2m -Xmx5m -jar .\\modules\\jmxdelegate\\jar\\jmxdelegate.jar";
	String JMX_DELEGATE_HOSTNAME_PREFIX_DEFAULT = "-Dhost=";
	String JMX_DELEGATE_HOSTNAME_DEFAULT = "";
	String JMX_DELEGATE_PORT_PREFIX_DEFAULT = "-Dport=";
	String JMX_DELEGATE_PORT_DEFAULT = "8046";

	String WMI_DELEGATE_ENABLED_DEFAULT = "false";
	String RUN_WMI_DELEGATE_DEFAULT = "false";
	String WMI_DELEGATE_COMMAND_DEFAULT = "";
	String WMI_DELEGATE_PARAMETERS_DEFAULT = "-Xms2m -Xmx5m -DuserName=[1,2,3] -Dpassword=[1,2,3] -Djava.library.path=.\\modules\\wmidelegate\\lib -cp .\\modules\\wmidelegate\\jar\\wmidelegate.jar;.\\modules\\wmidelegate\\jar\\log4j.jar;.\\modules\\wmidelegate com.gartenix.wmi.server.WMIServer";
	String WMI_DELEGATE_HOSTNAMEPREFIX_DEFAULT = "-Dhost=";
	String WMI_DELEGATE_HOSTNAME_DEFAULT = "";
	String WMI_DELEGATE_PORTPREFIX_DEFAULT = "-Dport=";
    String WMI_DELEGATE_PORT_DEFAULT = "8047";
    
    String APACHE_STAT_ENABLED_DEFAULT = "false";
    String APACHE_STAT_COLLECTION_PERIOD_MILLI_SEC_DEFAULT = "60000";
    String APACHE_PORT_DEFAULT = "80";
    String APACHE_HOST_DEFAULT = "localhost";    
   
    String EMAIL_DELEGATE_ENABLED_DEFAULT = "false";
    String EMAIL_DELEGATE_COMMAND_DEFAULT = "EmailDelegate.exe";
    String EMAIL_DELEGATE_PARAMETERS_DEFAULT = "";
    String EMAIL_DELEGATE_HOSTNAME_PREFIX_DEFAULT = "-Host=";
    String EMAIL_DELEGATE_HOSTNAME_DEFAULT = "";
    String EMAIL_DELEGATE_PORT_PREFIX_DEFAULT = "-Port=";
    String EMAIL_DELEGATE_PORT_DEFAULT = "8048";

    String MQSERIES_BIN_PATH_DEFAULT = "";
    
	/**
	 * The one-argument overloads take no fallback, so how a missing key is handled depends on the
	 * implementation.
	 */
	String getValueAsString(ConfigKey key);

	String getValueAsString(ConfigKey key, String defaultValue);

	Object getValue(ConfigKey key);

	int getValueAsInt(ConfigKey key);

	/**
	 * The fallback is passed as a String so it can be one of the String defaults above. It is
	 * presumably parsed to an int, like the configured value.
	 */
	int getValueAsInt(ConfigKey key, String defaultValue);

	long getValueAsLong(ConfigKey key);

	long getValueAsLong(ConfigKey key, String defaultValue);

	/**
	 * Values are held as Object keyed by ConfigKey; the typed getters convert from this form.
	 */
	Map<ConfigKey, Object> getContents();

	/**
	 * Replaces the whole settings map at once, not single entries.
	 */
	void setContents(Map<ConfigKey, Object> contents);

	/**
	 * Unlike the getters, this takes a raw String rather than a ConfigKey, so it tests a value the
	 * caller has already read.
	 */
	boolean valueIsSpecified(String s);

	void setConfigFileName(String fileName);

	String getConfigFileName();
}
