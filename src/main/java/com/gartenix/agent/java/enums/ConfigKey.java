package com.gartenix.agent.java.enums;

import com.gartenix.agent.java.main.exceptions.AgentSendException;

/**
 * The keys of the agent's and the manager's configuration file. A key is
 * written in the file as its constant name.
 */
public enum ConfigKey {
	AGENT_IMMEDIATE_MODE("1 sends each value at once, 0 stores and forwards"),
	AGENT_SERVICE_NAME("Name of the agent service"),
	AGENT_SERVICE_START("Command that starts the agent service"),
	AGENT_SERVICE_STOP("Command that stops the agent service"),
	AGENT_STORE_COUNT("Entries per store-and-forward file"),
	AGENT_STORE_DURATION_SECONDS("Seconds before a store-and-forward file is closed"),
	APACHE_HOST("Host of the Apache server-status page"),
	APACHE_PORT("Port of the Apache server-status page"),
	APACHE_STAT_COLLECTION_PERIOD_MILLI_SEC("Apache statistics period in milliseconds"),
	APACHE_STAT_ENABLED("Collect Apache statistics"),
	ATTRIBUTES("Attributes collected in the cloud statistics mode"),
	CLOUD_IP("Address of the edge services"),
	COLLECTION_PERIOD("Seconds between cloud statistics collections"),
	DEBUG_LEVEL("Log level of the agent"),
	DISABLE_ACTIVE("1 disables the active checks"),
	EDGE_SERVICES_HTTPS_PORTS("HTTPS ports of the edge services"),
	EDGE_SERVICES_HTTP_PORTS("HTTP ports of the edge services"),
	EMAIL_DELEGATE_COMMAND("Command of the email delegate"),
	EMAIL_DELEGATE_ENABLED("Enable the email delegate"),
	EMAIL_DELEGATE_HOSTNAME("Host name of the email delegate"),
	EMAIL_DELEGATE_HOSTNAME_PREFIX("Host name option of the email delegate"),
	EMAIL_DELEGATE_PARAMETERS("Parameters of the email delegate"),
	EMAIL_DELEGATE_PORT("Port of the email delegate"),
	EMAIL_DELEGATE_PORT_PREFIX("Port option of the email delegate"),
	ENABLE_REMOTE_COMMANDS("1 allows remote commands"),
	ENABLE_SENTINEL("1 enables the sentinel"),
	FSEDITION_FILE("File that holds the instance type"),
	GLOBAL_PROP_FILE("Global properties file"),
	HOSTNAME("Host name the agent reports"),
	INSTANCE_TYPE("Instance type of this host"),
	JMX_DELEGATE_COMMAND("Command of the JMX delegate"),
	JMX_DELEGATE_ENABLED("Enable the JMX delegate"),
	JMX_DELEGATE_HOSTNAME("Host name of the JMX delegate"),
	JMX_DELEGATE_HOSTNAME_PREFIX("Host name option of the JMX delegate"),
	JMX_DELEGATE_PARAMETERS("Parameters of the JMX delegate"),
	JMX_DELEGATE_PORT("Port of the JMX delegate"),
	JMX_DELEGATE_PORT_PREFIX("Port option of the JMX delegate"),
	LISTEN_IP("Address the agent listens on"),
	LISTEN_PORT("Port the agent listens on"),
	LOCAL_SOCKET_TIMEOUT_MILLISEC("Local socket timeout in milliseconds"),
	LOG_FILE("Log file of the agent"),
	LOG_FILE_SIZE("Log file size in megabytes"),
	MANAGER_DEBUG_LEVEL("Log level of the manager"),
	MANAGER_INSTALLATION_ROOT("Installation folder of the manager"),
	MANAGER_IP("Address the manager listens on"),
	MANAGER_LOG_FILE("Log file of the manager"),
	MANAGER_PID_FILE("PID file of the manager"),
	MANAGER_PORT("Port the manager listens on"),
	MONGOSTAT_ENABLED("Collect MongoDB statistics"),
	MONGO_PASSWORD("MongoDB password"),
	MONGO_PORT("MongoDB port"),
	MONGO_STAT_COLLECTION_PERIOD_MILLI_SEC("MongoDB statistics period in milliseconds"),
	MONGO_USER("MongoDB user"),
	MQSERIES_BIN_PATH("Folder of the MQSeries commands"),
	PID_FILE("PID file of the agent"),
	PING_PERIOD("Milliseconds between heartbeats"),
	REFRESH_ACTIVECHECKS("Seconds between active check retrievals"),
	RUN_JMX_DELEGATE("Start the JMX delegate"),
	RUN_WMI_DELEGATE("Start the WMI delegate"),
	SERVER("Monitoring servers"),
	SERVER_PORT("Port of the monitoring servers"),
	SOCKET_TIMEOUT_MILLISEC("Socket timeout in milliseconds"),
	STARTAGENTS("Number of agent listener threads"),
	TEMP_FILE_LOCATION("Folder for temporary files"),
	TIMEOUT("Item timeout in seconds"),
	WMI_DELEGATE_COMMAND("Command of the WMI delegate"),
	WMI_DELEGATE_ENABLED("Enable the WMI delegate"),
	WMI_DELEGATE_HOSTNAME("Host name of the WMI delegate"),
	WMI_DELEGATE_HOSTNAMEPREFIX("Host name option of the WMI delegate"),
	WMI_DELEGATE_PARAMETERS("Parameters of the WMI delegate"),
	WMI_DELEGATE_PORT("Port of the WMI delegate"),
	WMI_DELEGATE_PORTPREFIX("Port option of the WMI delegate");

	private final String description;
	private final int flag;

	ConfigKey(String description) {
		this.description = description;
		this.flag = 0;
	}

	public String getDescription() {
		return description;
	}

	public int getFlag() {
		return flag;
	}

	/**
	 * Returns the key written as the given text in the configuration file.
	 */
	public static ConfigKey fromString(String text) throws AgentSendException {
		for (ConfigKey key : values()) {
			if (key.toString().equals(text)) {
				return key;
			}
		}
		throw new AgentSendException("Unknown configuration key: " + text);
	}
}
