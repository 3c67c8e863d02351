/*
 * Reads an XML agent configuration file into a map from ConfigKey to String, then fills in
 * defaults for keys the file left unset. readConfigFile checks the root element and then passes
 * four named sections, in a fixed order, to loadSection, which turns each prop element's key and
 * value children into a map entry. setDefaultIfEmpty applies operating-system-specific defaults
 * and then shared ones through setDefaultValue, which writes only where the map holds null or an
 * empty string, so running it after readConfigFile keeps every value the file supplied. Messages
 * and default values are taken by position from the strings array.
 */
package com.gartenix.agent.java.util.configuration;

import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import com.gartenix.agent.java.enums.ConfigElement;
import com.gartenix.agent.java.enums.ConfigKey;
import com.gartenix.agent.java.main.exceptions.AgentSendException;
import com.gartenix.agent.java.main.exceptions.AgentTaskException;
import com.gartenix.agent.java.util.OperatingSystem;

public class ConfigLoader {
    /**
     * Prefix that setDefaultValue looks for inside a default value; it is matched as a plain
     * substring, not as a path.
     */
    public static final String DEFAULT_INSTALL_DIR_32 = "C:\\Program Files";

    /**
     * Replacement used on 64-bit Windows, e.g. "C:\Program Files\...\cache" becomes "C:\Program
     * Files (x86)\...\cache".
     */
    public static final String DEFAULT_INSTALL_DIR_64 = "C:\\Program Files (x86)";


    // Decoded string table
    private static final String[] strings = {
            "Unexpected root element ",
            "Could not read the configuration file ",
            "/opt/gartenix/agent/cache",
            "120",
            "100",
            "java",
            "8048",
            "",
            "/etc/init.d/flex_agent stop",
            "5",
            "/opt/gartenix/agent/log/flex_agent.log",
            "-Host=",
            "-Xms2m -Xmx5m -DuserName=[1,2,3] -Dpassword=[1,2,3] -Djava.library.path=.\\modules\\wmidelegate\\lib -cp .\\modules\\wmidelegate\\jar\\wmidelegate.jar;.\\modules\\wmidelegate\\jar\\log4j.jar;.\\modules\\wmidelegate com.gartenix.wmi.server.WMIServer",
            "flex_agent",
            "8046",
            "8047",
            "/opt/gartenix/agent_manager/log/flex_agent_manager.log",
            "localhost",
            "8044",
            "-Port=",
            "C:\\Program Files\\firescope\\agent_manager\\log\\flex_agent_manager.log",
            "java",
            "false",
            "8042",
            "C:\\Program Files\\firescope\\agent_manager",
            "-Xms2m -Xmx5m -jar .\\modules\\jmxdelegate\\jar\\jmxdelegate.jar",
            "/var/run/flex_agent.pid",
            "-cp .\\modules\\jmxdelegate\\jar\\jmxdelegate.jar;.\\modules\\jmxdelegate\\jar\\log4j.jar com.gartenix.jmx.server.JMXServer",
            "500",
            "/var/run/flex_agent_manager.pid",
            "C:\\Program Files\\firescope\\agent\\logs\\flex_agent.log",
            "300",
            "/opt/gartenix/agent_manager",
            "-Dhost=",
            "EmailDelegate.exe",
            "0.0.0.0",
            "60000",
            "GarteNix Agent",
            "-Dport=",
            "C:\\Program Files\\firescope\\agent\\cache",
            "8043",
            "/etc/init.d/flex_agent start",
            "C:\\Program Files\\firescope\\agent\\logs\\flex_agent.pid",
            "C:\\Program Files\\firescope\\agent\\cache\\firescope_agent_managerd.pid",
            "A property section appears more than once",
            "Unexpected element in a property section"
    };

    /**
     * Returns whether the value has been set or not.
     *
     * @return boolean value
     */
    public boolean valueIsSpecified(String value){
        // True only for a non-null string of at least one character; whitespace counts, so " "
        // returns true.
        return null != value && value.length() > 0;
    }

    /**
     * Read the config file to get the agent configuration key/values
     *
     * @param configFileName         filename of the agent config
     * @param configValues Map&lt;ConfigKey,String&gt; which is key value of the agent config
     */
    public void readConfigFile(String configFileName, Map<ConfigKey, String> configValues) {
        // Every exception thrown in this block, including the RuntimeExceptions for a bad root or
        // bad section, is caught below and rethrown with only its message text kept.
        try {
            final Document document = ConfigXml.readConfigFileDocument(configFileName);
            // The root element's name must equal ROOT_ELEMENT exactly; otherwise the message is
            // strings[0] followed by the name that was found.
            if (!ConfigElement.ROOT_ELEMENT.toString().equals(document.getDocumentElement().getNodeName())) {

                throw new RuntimeException(strings[0] + document.getDocumentElement().getNodeName());
            }
            NodeList sections = null;

            // Get General Properties
            sections = document.getElementsByTagName(ConfigElement.GENERAL_PROPERTIES_ELEMENT.toString());
            // All four sections write into the same map in this order, so a key repeated in a
            // later section replaces the earlier value. getElementsByTagName matches the tag at
            // any depth, not just under the root.
            loadSection(sections,configValues);

            // Get Aliases
            sections = document.getElementsByTagName(ConfigElement.ALIASES_ELEMENT.toString());
            loadSection(sections,configValues);

            // Get Parameters
            sections = document.getElementsByTagName(ConfigElement.USERPARAMETERS_ELEMENT.toString());
            loadSection(sections,configValues);

            // Get PerfCounters
            sections = document.getElementsByTagName(ConfigElement.PERFCOUNTERS_ELEMENT.toString());
            loadSection(sections,configValues);

        } catch (Exception e) {
            // The cause is not attached, so callers see one RuntimeException carrying strings[1],
            // the file name, a space and the original message.
            throw new RuntimeException(strings[1] + configFileName + " " + e.getMessage());
        }
    }

    /**
     * Load the section that have been found on the config file
     * @param section Section of the config
     * @param configValues Config key and value
     */
    private void loadSection(NodeList section,Map<ConfigKey, String> configValues){
        // A section tag that does not appear gives an empty list, which is skipped; the map is
        // left unchanged for that section.
        if (null != section) {
            // Two or more elements with the same section tag anywhere in the document abort the
            // whole read with strings[44].
            if (section.getLength() > 1) {
                throw new RuntimeException(strings[44]);
            }
            if (section.getLength() > 0) {
                final Node sectionNode = section.item(0);
                // Only the section's direct children are scanned. Text and comment nodes, such as
                // the whitespace between props, fail the element-type check below and are passed
                // over.
                final NodeList nodeList = sectionNode.getChildNodes();
                if (null != nodeList) {
                    for (int i = 0; i < nodeList.getLength(); i++) {
                        String key= "";
                        String value= "";
                        Node propNode = nodeList.item(i);
                        if (Node.ELEMENT_NODE == propNode.getNodeType()) {
                            // Any element child of a section that is not a prop element aborts the
                            // whole read with strings[45].
                            if (!ConfigElement.PROP_ELEMENT.toString().equals(propNode.getNodeName())) {
                                throw new RuntimeException(strings[45]);
                            }
                            // Walks the prop's children in document order. If a key or value
                            // element appears twice, the last one wins; other element names are
                            // ignored.
                            Node child = propNode.getFirstChild();

                            while (child != null) {
                                if (Node.ELEMENT_NODE == child.getNodeType()) {
                                    if (ConfigElement.KEY_ELEMENT.toString().equals(child.getNodeName())) {
                                        key= child.getTextContent();
                                    }
                                    if (ConfigElement.VALUE_ELEMENT.toString().equals(child.getNodeName())) {
                                        value = child.getTextContent();
                                    }
                                }
                                child = child.getNextSibling();
                            }
                            // A prop with no key element, or an empty key, adds nothing. A prop
                            // with a key but no value element stores "".
                            if (!key.isEmpty()) {
                                try {
                                    // A key that ConfigKey.fromString rejects with
                                    // AgentSendException is dropped without error, and reading
                                    // continues with the next prop.
                                    configValues.put(ConfigKey.fromString(key), value);
                                } catch (AgentSendException ignored) {}
                            }
                        }
                    }
                }
            }

        }
    }

    /**
     * Sets the configuration key/value to default key/value when config key/value have no values.
     *
     * @param configSource Map&lt;ConfigKey,String&gt; key value of the agent configuration.
     */
    public void setDefaultIfEmpty(Map<ConfigKey, String> configSource) {

        // Windows gets the first set of defaults. Every other operating system takes the else
        // branch.
        if (OperatingSystem.isOsWindows()) {
            //defaults.WINDOWS
            setDefaultValue(configSource, ConfigKey.AGENT_SERVICE_NAME, strings[37]);
            // An empty default still creates the entry with "". Because "" counts as unset, a
            // later setDefaultValue call on the same key would replace it.
            setDefaultValue(configSource, ConfigKey.AGENT_SERVICE_START, "");
            setDefaultValue(configSource, ConfigKey.AGENT_SERVICE_STOP, "");
            setDefaultValue(configSource, ConfigKey.JMX_DELEGATE_COMMAND, strings[5]);
            setDefaultValue(configSource, ConfigKey.JMX_DELEGATE_PARAMETERS, strings[25]);
            setDefaultValue(configSource, ConfigKey.LOG_FILE, strings[30]);
            setDefaultValue(configSource, ConfigKey.MANAGER_INSTALLATION_ROOT, strings[24]);
            setDefaultValue(configSource, ConfigKey.MANAGER_LOG_FILE, strings[20]);
            setDefaultValue(configSource, ConfigKey.MANAGER_PID_FILE, strings[43]);
            setDefaultValue(configSource, ConfigKey.PID_FILE, strings[42]);
            setDefaultValue(configSource, ConfigKey.TEMP_FILE_LOCATION, strings[39]);

            // The email and WMI delegate defaults exist only on Windows. On other systems those
            // keys stay absent unless the file sets them.
            setDefaultValue(configSource, ConfigKey.EMAIL_DELEGATE_HOSTNAME, strings[7]);
            setDefaultValue(configSource, ConfigKey.EMAIL_DELEGATE_HOSTNAME_PREFIX, strings[11]);
            setDefaultValue(configSource, ConfigKey.EMAIL_DELEGATE_PORT, strings[6]);
            setDefaultValue(configSource, ConfigKey.EMAIL_DELEGATE_PORT_PREFIX, strings[19]);
            setDefaultValue(configSource, ConfigKey.EMAIL_DELEGATE_COMMAND, strings[34]);
            setDefaultValue(configSource, ConfigKey.EMAIL_DELEGATE_PARAMETERS, "");
            setDefaultValue(configSource, ConfigKey.EMAIL_DELEGATE_ENABLED, strings[22]);

            setDefaultValue(configSource, ConfigKey.WMI_DELEGATE_HOSTNAME, strings[7]);
            setDefaultValue(configSource, ConfigKey.WMI_DELEGATE_HOSTNAMEPREFIX, strings[33]);
            setDefaultValue(configSource, ConfigKey.WMI_DELEGATE_PORT, strings[15]);
            setDefaultValue(configSource, ConfigKey.WMI_DELEGATE_PORTPREFIX, strings[38]);
            setDefaultValue(configSource, ConfigKey.WMI_DELEGATE_COMMAND, strings[5]);
            setDefaultValue(configSource, ConfigKey.WMI_DELEGATE_PARAMETERS, strings[12]);
            setDefaultValue(configSource, ConfigKey.WMI_DELEGATE_ENABLED, strings[22]);
            setDefaultValue(configSource, ConfigKey.RUN_WMI_DELEGATE, strings[22]);

        } else {
            //defaults.LINUX
            setDefaultValue(configSource, ConfigKey.AGENT_SERVICE_NAME, strings[13]);
            // On non-Windows systems the service start and stop defaults are shell commands,
            // whereas Windows leaves them empty.
            setDefaultValue(configSource, ConfigKey.AGENT_SERVICE_START, strings[41]);
            setDefaultValue(configSource, ConfigKey.AGENT_SERVICE_STOP, strings[8]);
            setDefaultValue(configSource, ConfigKey.JMX_DELEGATE_COMMAND, strings[21]);
            setDefaultValue(configSource, ConfigKey.JMX_DELEGATE_PARAMETERS, strings[27]);
            setDefaultValue(configSource, ConfigKey.LOG_FILE, strings[10]);
            setDefaultValue(configSource, ConfigKey.MANAGER_INSTALLATION_ROOT, strings[32]);
            setDefaultValue(configSource, ConfigKey.MANAGER_LOG_FILE, strings[16]);
            setDefaultValue(configSource, ConfigKey.MANAGER_PID_FILE, strings[29]);
            setDefaultValue(configSource, ConfigKey.PID_FILE, strings[26]);
            setDefaultValue(configSource, ConfigKey.TEMP_FILE_LOCATION, strings[2]);
            // MQSERIES_BIN_PATH gets a default entry only on non-Windows systems.
            setDefaultValue(configSource, ConfigKey.MQSERIES_BIN_PATH, "");

        }

        //defaults.ALL
        setDefaultValue(configSource, ConfigKey.AGENT_IMMEDIATE_MODE, AgentConfiguration.AGENT_IMMEDIATE_MODE_DEFAULT);
        // The same element, strings[4], also serves as the LOCAL_SOCKET_TIMEOUT_MILLISEC default
        // further down.
        setDefaultValue(configSource, ConfigKey.AGENT_STORE_COUNT, strings[4]);
        setDefaultValue(configSource, ConfigKey.AGENT_STORE_DURATION_SECONDS, strings[31]);
        setDefaultValue(configSource, ConfigKey.DEBUG_LEVEL, AgentConfiguration.DEBUG_LEVEL_DEFAULT);
        setDefaultValue(configSource, ConfigKey.DISABLE_ACTIVE, AgentConfiguration.DISABLE_ACTIVE_DEFAULT);
        setDefaultValue(configSource, ConfigKey.ENABLE_REMOTE_COMMANDS, AgentConfiguration.ENABLE_REMOTE_COMMANDS_DEFAULT);
        setDefaultValue(configSource, ConfigKey.ENABLE_SENTINEL, AgentConfiguration.ENABLE_SENTINEL_DEFAULT);
        setDefaultValue(configSource, ConfigKey.HOSTNAME, strings[17]);
        setDefaultValue(configSource, ConfigKey.JMX_DELEGATE_HOSTNAME, strings[7]);
        setDefaultValue(configSource, ConfigKey.JMX_DELEGATE_HOSTNAME_PREFIX, strings[33]);
        setDefaultValue(configSource, ConfigKey.JMX_DELEGATE_PORT, strings[14]);
        setDefaultValue(configSource, ConfigKey.JMX_DELEGATE_PORT_PREFIX, strings[38]);
        setDefaultValue(configSource, ConfigKey.JMX_DELEGATE_ENABLED, strings[22]);
        setDefaultValue(configSource, ConfigKey.LISTEN_IP, strings[35]);
        setDefaultValue(configSource, ConfigKey.LISTEN_PORT, strings[23]);
        setDefaultValue(configSource, ConfigKey.LOCAL_SOCKET_TIMEOUT_MILLISEC, strings[4]);
        setDefaultValue(configSource, ConfigKey.LOG_FILE_SIZE, AgentConfiguration.LOG_FILE_SIZE_DEFAULT);
        setDefaultValue(configSource, ConfigKey.MANAGER_DEBUG_LEVEL, AgentConfiguration.MANAGER_DEBUG_LEVEL_DEFAULT);
        setDefaultValue(configSource, ConfigKey.MANAGER_IP, strings[35]);
        setDefaultValue(configSource, ConfigKey.MANAGER_PORT, strings[18]);
        setDefaultValue(configSource, ConfigKey.PING_PERIOD, strings[36]);
        setDefaultValue(configSource, ConfigKey.REFRESH_ACTIVECHECKS, strings[3]);
        setDefaultValue(configSource, ConfigKey.RUN_JMX_DELEGATE, strings[22]);
        setDefaultValue(configSource, ConfigKey.SERVER, "");
        setDefaultValue(configSource, ConfigKey.SERVER_PORT, strings[40]);
        setDefaultValue(configSource, ConfigKey.SOCKET_TIMEOUT_MILLISEC, strings[28]);
        setDefaultValue(configSource, ConfigKey.STARTAGENTS, strings[9]);
        setDefaultValue(configSource, ConfigKey.TIMEOUT, AgentConfiguration.TIMEOUT_DEFAULT);
    }

    /**
     * Sets the configuration key's value to default value if it does not exist.
     *
     * @param configSource Config Key/Value
     * @param key          key for config
     * @param value        value for config
     */
    protected static void setDefaultValue(Map<ConfigKey, String> configSource, ConfigKey key, String value) {
        // Capture the current value of the key

        String newValue = value;
        // The existing value is read first; the map is written only if this value is null or
        // empty.
        String currentValue = configSource.get(key);

        // On 64-bit Windows, point the default install directory at the 64-bit location
        if (isWindows64Bit() && value.contains(DEFAULT_INSTALL_DIR_32)) {
            // String.replace rewrites every occurrence of the prefix. Because the prefix is
            // checked against the default and not the current value, file-supplied paths are never
            // rewritten.
            newValue = value.replace(DEFAULT_INSTALL_DIR_32, DEFAULT_INSTALL_DIR_64);
        }

        // Null and empty are both treated as unset, matching valueIsSpecified. A whitespace-only
        // value from the file is kept.
        if (currentValue == null || currentValue.length() == 0) {
            configSource.put(key, newValue);
        }
    }

    /**
     * Queried again on every setDefaultValue call. When OperatingSystem.is64 throws
     * AgentTaskException, the result is false, so defaults keep the 32-bit directory.
     */
    private static boolean isWindows64Bit() {
        boolean isWindows64Bit = false;
        try {
            isWindows64Bit = OperatingSystem.isOsWindows() && OperatingSystem.is64();
        } catch (AgentTaskException ignored) {}
        return isWindows64Bit;
    }


    // ------- String decoding functions ---- //
    private static char[] toXorChars(String v) {

        // toCharArray gives a new array, so changes to it do not alter the argument string.
        char[] ca = v.toCharArray();
        // Only a one-character string is altered, by XOR of its first character with 'x'. Longer
        // strings come back as their unchanged characters.
        if (ca.length < 2) {
            ca[0] ^= 'x';
        }
        return ca;
    }

    /**
     * XORs each character in place with one of five keys chosen by position modulo 5. For example,
     * indexes 0, 5 and 10 use '5', index 2 uses the number 25, and indexes 4 and 9 use 'x'.
     */
    private static String decodeChars(char[] ca) {
        int l = ca.length;
        for (int i = 0; i < l; i++) {

            switch (i % 5) {
                case 0:
                    ca[i] ^= '5';
                    break;
                case 1:
                    ca[i] ^= 'I';
                    break;
                case 2:
                    ca[i] ^= 25;
                    break;
                case 3:
                    ca[i] ^= 'a';
                    break;
                default:
                    ca[i] ^= 'x';
                    break;
            }
        }
        // intern returns the pooled instance, so equal results share one String object and can be
        // compared with ==.
        return new String(ca).intern();
    }

}//end of class
