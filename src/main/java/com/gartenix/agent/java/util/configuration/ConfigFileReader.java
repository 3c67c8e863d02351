/*
 * Loads agent settings from an XML file into a caller-supplied map keyed by ConfigKey, then fills
 * any unset keys with operating-system-specific defaults. readConfigFile parses the document
 * through XmlConfigHelper, checks the root element and walks up to four named sections, each a
 * list of prop elements holding key and value children. setDefaultIfEmpty then routes every
 * default through setDefault, which writes only when a key is absent or empty and, on 64-bit
 * Windows, rewrites Program Files paths. All messages and most default values come from one static
 * string table filled once at class load.
 */
package com.gartenix.agent.java.util.configuration;

import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import com.gartenix.agent.java.enums.ConfigElement;
import com.gartenix.agent.java.enums.ConfigKey;
import com.gartenix.agent.java.main.exceptions.AgentSendException;
import com.gartenix.agent.java.main.exceptions.ArchDetectionException;
import com.gartenix.agent.java.util.SystemInfo;

public class ConfigFileReader {
	
	/**
	 * Table of error messages and default values, read only by fixed index, so inserting or
	 * reordering an entry shifts every later lookup in readConfigFile and setDefaultIfEmpty.
	 */
	private static final String[] strings;

    /**
     * Path prefix that setDefault searches for in default values on 64-bit Windows and replaces
     * with DEFAULT_INSTALL_DIR_64.
     */
    public static final String DEFAULT_INSTALL_DIR_32;

    public static final String DEFAULT_INSTALL_DIR_64;
    
	static {
    	// Messages and default values
    	final String[] values = new String[46];
    	// Both install-directory constants are final and must be assigned in this block before any
    	// setDefault call can compare against them.
    	DEFAULT_INSTALL_DIR_64 = "C:\\Program Files (x86)";
    	DEFAULT_INSTALL_DIR_32 = "C:\\Program Files";
    	values[0] = "Could not read the configuration file ";
    	values[1] = "Unexpected root element <";
    	values[2] = "Unexpected element in a property section";
    	values[3] = "A property section appears more than once";
    	values[4] = "flex_agent";
    	values[5] = "0.0.0.0";
    	values[6] = "8048";
    	values[7] = "8043";
    	values[8] = "/opt/gartenix/agent_manager/log/flex_agent_manager.log";
    	values[9] = "60000";
    	values[10] = "8046";
    	values[11] = "C:\\Program Files\\firescope\\agent\\cache";
    	values[12] = "500";
    	values[13] = "-Host=";
    	values[14] = "-Xms2m -Xmx5m -DuserName=[1,2,3] -Dpassword=[1,2,3] -Djava.library.path=.\\modules\\wmidelegate\\lib -cp .\\modules\\wmidelegate\\jar\\wmidelegate.jar;.\\modules\\wmidelegate\\jar\\log4j.jar;.\\modules\\wmidelegate com.gartenix.wmi.server.WMIServer";
    	values[15] = "8042";
    	values[16] = "5";
    	values[17] = "/etc/init.d/flex_agent stop";
    	values[18] = "300";
    	values[19] = "8044";
    	values[20] = "localhost";
    	values[21] = "java";
    	values[22] = "120";
    	values[23] = "-Xms2m -Xmx5m -jar .\\modules\\jmxdelegate\\jar\\jmxdelegate.jar";
    	values[24] = "C:\\Program Files\\firescope\\agent\\cache\\firescope_agent_managerd.pid";
    	values[25] = "C:\\Program Files\\firescope\\agent\\logs\\flex_agent.log";
    	values[26] = "/etc/init.d/flex_agent start";
    	values[27] = "-Port=";
    	values[28] = "/opt/gartenix/agent/cache";
    	values[29] = "/var/run/flex_agent.pid";
    	values[30] = "false";
    	values[31] = "100";
    	values[32] = "/opt/gartenix/agent_manager";
    	values[33] = "8047";
    	values[34] = "C:\\Program Files\\firescope\\agent_manager\\log\\flex_agent_manager.log";
    	values[35] = "-cp .\\modules\\jmxdelegate\\jar\\jmxdelegate.jar;.\\modules\\jmxdelegate\\jar\\log4j.jar com.gartenix.jmx.server.JMXServer";
    	values[36] = "C:\\Program Files\\firescope\\agent\\logs\\flex_agent.pid";
    	values[37] = "/opt/gartenix/agent/log/flex_agent.log";
    	values[38] = "java";
    	values[39] = "-Dhost=";
    	values[40] = "EmailDelegate.exe";
    	values[41] = "";
    	values[42] = "C:\\Program Files\\firescope\\agent_manager";
    	values[43] = "-Dport=";
    	values[44] = "/var/run/flex_agent_manager.pid";
    	values[45] = "GarteNix Agent";
    	strings = values;
	}
    
	/**
	 * Only null and the zero-length string count as unspecified; a value of only spaces returns
	 * true.
	 */
	public boolean valueIsSpecified(String s) {
		
		return (null != s && s.length() > 0);
	}
	
	/**
	 * Any failure, including the root-element check below, is caught and rethrown as a
	 * RuntimeException whose message is strings[0], the filename and the inner message, so callers
	 * see a single exception type.
	 */
	public void readConfigFile(String filename, Map<ConfigKey, String> configValues) {
		try {
			// Open and parse the XML document, check the root element, then read
			// each properties section into the configuration map
			final Document document = XmlConfigHelper.readConfigFileDocument(filename);
			final Element rootElement = document.getDocumentElement();
			if (!ConfigElement.ROOT_ELEMENT.toString().equals(rootElement.getNodeName())) {
				// This exception is caught by the handler at the end of the method, so its text
				// ends up appended to the could-not-read message rather than thrown on its own.
				throw new RuntimeException(
						strings[1] + document.getDocumentElement().getNodeName() + ">");
			}
			NodeList propertiesSections = null;
			// getElementsByTagName matches at any depth in the document, not just under the root.
			// Sections are read in this fixed order and put overwrites, so a key that appears in a
			// later section replaces the value from an earlier one.
			propertiesSections = document.getElementsByTagName(ConfigElement.GENERAL_PROPERTIES_ELEMENT.toString());
			readPropertiesSection(propertiesSections, configValues);
			propertiesSections = document.getElementsByTagName(ConfigElement.ALIASES_ELEMENT.toString());
			readPropertiesSection(propertiesSections, configValues);
			propertiesSections = document.getElementsByTagName(ConfigElement.USERPARAMETERS_ELEMENT.toString());
			readPropertiesSection(propertiesSections, configValues);
			propertiesSections = document.getElementsByTagName(ConfigElement.PERFCOUNTERS_ELEMENT.toString());
			readPropertiesSection(propertiesSections, configValues);
		} catch (Exception e) {
			throw new RuntimeException(
					strings[0] + filename + " " + e.getMessage());
		}
	}

	/**
	 * Reads one section's prop entries into the map. It returns quietly when the section is
	 * missing and throws when it appears more than once.
	 */
	private void readPropertiesSection(NodeList propertiesSections, Map<ConfigKey, String> configValues) {
		
		String propName = "";
		String propValue = "";

		if (null == propertiesSections) {
			return;
		}

		// The count should only be > 1 if someone duplicated the section...
		if (propertiesSections.getLength() > 1) {
			// Two or more elements with the section's tag, anywhere in the document, abort the
			// whole read through the handler in readConfigFile.
			throw new RuntimeException(strings[3]);
		} else if (0 == propertiesSections.getLength()) {
			return;
		}

		// Now that we know the Properties section exists, get all the subsections.
		final NodeList propElementsList = propertiesSections.item(0).getChildNodes();

		if (null == propElementsList) {
			// Nothing in this section
			return;
		}

		// propName and propValue are reset for each child, so a prop with no value element stores
		// an empty string, which setDefault later treats as unset and replaces with a default.
		for (int i = 0; i < propElementsList.getLength(); i++) {
			propName = "";
			propValue = "";
			final Node propNode = propElementsList.item(i);

			// Whitespace text and comment nodes between prop elements are skipped here, so only
			// element children are checked against the prop tag.
			if(Node.ELEMENT_NODE != propNode.getNodeType()){
				// This is not the right kind of node
				continue;
			}

			// Any element other than prop inside a section fails the whole file rather than being
			// skipped.
			if(!ConfigElement.PROP_ELEMENT.toString().equals(propNode.getNodeName())){
				throw new RuntimeException(strings[2]);
			}

			// This is the node that surrounds each property; <prop>
			// inside, we might find the <key> node and the value node.
			Node childNode = propNode.getFirstChild();
			// If a prop has several key or value children, the last one of each wins. Text is
			// taken with getTextContent and is not trimmed, so surrounding whitespace in the XML
			// becomes part of the key or value.
			while(childNode != null){
				if(Node.ELEMENT_NODE == childNode.getNodeType()){
					if (ConfigElement.KEY_ELEMENT.toString().equals(childNode.getNodeName())){
						// This is a key, set the name
						propName = childNode.getTextContent();
					}
					if (ConfigElement.VALUE_ELEMENT.toString().equals(childNode.getNodeName())){
						// This is a value, get the value
						propValue = childNode.getTextContent();
					}
				}

				childNode = childNode.getNextSibling();
			}

			//Now we have a key/value; store it in our map, if it is a valid config key
			if(!propName.isEmpty()){
				try {
					// A key that ConfigKey.fromString does not recognise throws and is skipped, so
					// the map only gains known keys. A repeated key later in the same section
					// overwrites the earlier one.
					ConfigKey key = ConfigKey.fromString(propName);
					configValues.put(key, propValue);
				} catch (AgentSendException e) {
					// Unknown keys are ignored.
				}
			}
		}
	}

	/**
	 * Fills only keys that are missing or empty, so it does not disturb values read from the file.
	 * If it runs before readConfigFile, file values still replace the defaults, but an empty file
	 * value would then wipe a default.
	 */
	public void setDefaultIfEmpty(Map<ConfigKey, String> configValues) {
		
		// See if there are values that have not been set, and set them to defaults
		if(SystemInfo.isOsWindows()){
			// Windows-only keys. Email and WMI delegate settings are defaulted only on this
			// branch, and most paths here begin with C:\Program Files, so setDefault moves them
			// under the x86 directory on 64-bit Windows.
			setDefault(configValues, ConfigKey.AGENT_SERVICE_NAME, strings[45]);
			setDefault(configValues, ConfigKey.AGENT_SERVICE_START, "");
			setDefault(configValues, ConfigKey.AGENT_SERVICE_STOP, "");
			setDefault(configValues, ConfigKey.JMX_DELEGATE_COMMAND, strings[21]);
			setDefault(configValues, ConfigKey.JMX_DELEGATE_PARAMETERS, strings[23]);
			setDefault(configValues, ConfigKey.LOG_FILE, strings[25]);
			setDefault(configValues, ConfigKey.MANAGER_INSTALLATION_ROOT, strings[42]);
			setDefault(configValues, ConfigKey.MANAGER_LOG_FILE, strings[34]);
			setDefault(configValues, ConfigKey.MANAGER_PID_FILE, strings[24]);
			setDefault(configValues, ConfigKey.PID_FILE, strings[36]);
			setDefault(configValues, ConfigKey.TEMP_FILE_LOCATION, strings[11]);
			setDefault(configValues, ConfigKey.EMAIL_DELEGATE_HOSTNAME, strings[41]);
			setDefault(configValues, ConfigKey.EMAIL_DELEGATE_HOSTNAME_PREFIX, strings[13]);
			setDefault(configValues, ConfigKey.EMAIL_DELEGATE_PORT, strings[6]);
			setDefault(configValues, ConfigKey.EMAIL_DELEGATE_PORT_PREFIX, strings[27]);
			setDefault(configValues, ConfigKey.EMAIL_DELEGATE_COMMAND, strings[40]);
			setDefault(configValues, ConfigKey.EMAIL_DELEGATE_PARAMETERS, "");
			setDefault(configValues, ConfigKey.EMAIL_DELEGATE_ENABLED, strings[30]);
			setDefault(configValues, ConfigKey.WMI_DELEGATE_HOSTNAME, strings[41]);
			setDefault(configValues, ConfigKey.WMI_DELEGATE_HOSTNAMEPREFIX, strings[39]);
			setDefault(configValues, ConfigKey.WMI_DELEGATE_PORT, strings[33]);
			setDefault(configValues, ConfigKey.WMI_DELEGATE_PORTPREFIX, strings[43]);
			setDefault(configValues, ConfigKey.WMI_DELEGATE_COMMAND, strings[21]);
			setDefault(configValues, ConfigKey.WMI_DELEGATE_PARAMETERS, strings[14]);
			setDefault(configValues, ConfigKey.WMI_DELEGATE_ENABLED, strings[30]);
			setDefault(configValues, ConfigKey.RUN_WMI_DELEGATE, strings[30]);
		} else {
			// Non-Windows branch: service start and stop use init.d scripts, and the JMX delegate
			// is launched by main class on a classpath instead of with -jar. MQSERIES_BIN_PATH is
			// defaulted only on this branch.
			setDefault(configValues, ConfigKey.AGENT_SERVICE_NAME, strings[4]);
			setDefault(configValues, ConfigKey.AGENT_SERVICE_START, strings[26]);
			setDefault(configValues, ConfigKey.AGENT_SERVICE_STOP, strings[17]);
			setDefault(configValues, ConfigKey.JMX_DELEGATE_COMMAND, strings[38]);
			setDefault(configValues, ConfigKey.JMX_DELEGATE_PARAMETERS, strings[35]);
			setDefault(configValues, ConfigKey.LOG_FILE, strings[37]);
			setDefault(configValues, ConfigKey.MANAGER_INSTALLATION_ROOT, strings[32]);
			setDefault(configValues, ConfigKey.MANAGER_LOG_FILE, strings[8]);
			setDefault(configValues, ConfigKey.MANAGER_PID_FILE, strings[44]);
			setDefault(configValues, ConfigKey.PID_FILE, strings[29]);
			setDefault(configValues, ConfigKey.TEMP_FILE_LOCATION, strings[28]);
			setDefault(configValues, ConfigKey.MQSERIES_BIN_PATH, "");
		}

		// Keys shared by every platform. Several take their defaults from AgentConfiguration
		// constants instead of the string table.
		setDefault(configValues, ConfigKey.AGENT_IMMEDIATE_MODE, AgentConfiguration.AGENT_IMMEDIATE_MODE_DEFAULT);
		// strings[31] is also the default for LOCAL_SOCKET_TIMEOUT_MILLISEC below, so both keys
		// default to 100.
		setDefault(configValues, ConfigKey.AGENT_STORE_COUNT, strings[31]);
		setDefault(configValues, ConfigKey.AGENT_STORE_DURATION_SECONDS, strings[18]);
		setDefault(configValues, ConfigKey.DEBUG_LEVEL, AgentConfiguration.DEBUG_LEVEL_DEFAULT);
		setDefault(configValues, ConfigKey.DISABLE_ACTIVE, AgentConfiguration.DISABLE_ACTIVE_DEFAULT);
		setDefault(configValues, ConfigKey.ENABLE_REMOTE_COMMANDS, AgentConfiguration.ENABLE_REMOTE_COMMANDS_DEFAULT);
		setDefault(configValues, ConfigKey.ENABLE_SENTINEL, AgentConfiguration.ENABLE_SENTINEL_DEFAULT);
		setDefault(configValues, ConfigKey.HOSTNAME, strings[20]);
		setDefault(configValues, ConfigKey.JMX_DELEGATE_HOSTNAME, strings[41]);
		setDefault(configValues, ConfigKey.JMX_DELEGATE_HOSTNAME_PREFIX, strings[39]);
		setDefault(configValues, ConfigKey.JMX_DELEGATE_PORT, strings[10]);
		setDefault(configValues, ConfigKey.JMX_DELEGATE_PORT_PREFIX, strings[43]);
		setDefault(configValues, ConfigKey.JMX_DELEGATE_ENABLED, strings[30]);
		setDefault(configValues, ConfigKey.LISTEN_IP, strings[5]);
		setDefault(configValues, ConfigKey.LISTEN_PORT, strings[15]);
		setDefault(configValues, ConfigKey.LOCAL_SOCKET_TIMEOUT_MILLISEC, strings[31]);
		setDefault(configValues, ConfigKey.LOG_FILE_SIZE, AgentConfiguration.LOG_FILE_SIZE_DEFAULT);
		setDefault(configValues, ConfigKey.MANAGER_DEBUG_LEVEL, AgentConfiguration.MANAGER_DEBUG_LEVEL_DEFAULT);
		setDefault(configValues, ConfigKey.MANAGER_IP, strings[5]);
		setDefault(configValues, ConfigKey.MANAGER_PORT, strings[19]);
		setDefault(configValues, ConfigKey.PING_PERIOD, strings[9]);
		setDefault(configValues, ConfigKey.REFRESH_ACTIVECHECKS, strings[22]);
		setDefault(configValues, ConfigKey.RUN_JMX_DELEGATE, strings[30]);
		setDefault(configValues, ConfigKey.SERVER, "");
		setDefault(configValues, ConfigKey.SERVER_PORT, strings[7]);
		setDefault(configValues, ConfigKey.SOCKET_TIMEOUT_MILLISEC, strings[12]);
		setDefault(configValues, ConfigKey.STARTAGENTS, strings[16]);
		setDefault(configValues, ConfigKey.TIMEOUT, AgentConfiguration.TIMEOUT_DEFAULT);
	}

	/**
	 * Puts value under key only when the current entry is null or empty. On 64-bit Windows the
	 * value is rewritten first: for example strings[25], C:\Program
	 * Files\firescope\agent\logs\flex_agent.log, becomes C:\Program Files
	 * (x86)\firescope\agent\logs\flex_agent.log.
	 */
	protected static void setDefault(final Map<ConfigKey, String> configValues, final ConfigKey key, String value) {
		
		final String oldValue = configValues.get(key);
		
		// The rewritten default is computed even when the key already has a value; it is simply
		// discarded in that case.
		String defaultValue = value;
		
		// isWindows64 queries SystemInfo again on every call, so each of the roughly forty
		// defaults repeats the OS and architecture checks.
		if (isWindows64()) {
			if (value.contains(DEFAULT_INSTALL_DIR_32)) {
				defaultValue = value.replace(DEFAULT_INSTALL_DIR_32, DEFAULT_INSTALL_DIR_64);
			}
		}

		// An empty string from the file counts as unset here, matching valueIsSpecified.
		if(null == oldValue || oldValue.length() == 0){
			configValues.put(key, defaultValue);
		}
	}
	
	/**
	 * True only when the OS is Windows and SystemInfo reports 64-bit. A failed architecture check
	 * counts as not 64-bit, so Program Files paths are left unchanged.
	 */
	private static boolean isWindows64() {
		
		boolean isWindows = false;
		boolean is64 = false;
		
		try {
			if (SystemInfo.isOsWindows()) {
				isWindows = true;
				if (SystemInfo.is64()) {
					is64 = true;
				}
			}
		} catch (ArchDetectionException e) {
			is64 = false;
		}
		return isWindows && is64;
	}

    // First decoding step: single-character strings get an extra XOR
    private static char[] toChars(String s) {
        char[] ca = s.toCharArray();
        if (ca.length < 2) {
            ca[0] = (char) (ca[0] ^ ((char) 46));
        }
        return ca;
    }

    // Second decoding step: XOR with a repeating five-value key
    private static String fromChars(char[] ca) {
        for (int i = 0, l = ca.length; i < l; i++) {
            switch (i % 5) {
                case 0:
                    ca[i] = (char) (ca[i] ^ ((char) 95));
                    break;
                case 1:
                    ca[i] = (char) (ca[i] ^ ((char) 47));
                    break;
                case 2:
                    ca[i] = (char) (ca[i] ^ ((char) 65));
                    break;
                case 3:
                    ca[i] = (char) (ca[i] ^ ((char) 41));
                    break;
                default:
                    ca[i] = (char) (ca[i] ^ ((char) 46));
                    break;
            }
        }
        return new String(ca).intern();
    }

}
