/*
 * Fills a configuration map with default values for every key that is missing or holds an empty
 * string, leaving existing non-empty values untouched. The public setDefaultIfEmpty(Map) entry
 * point first applies platform-specific paths and service commands, then settings shared by all
 * platforms, then the server, JMX, Mongo and Apache groups through protected helpers. Every
 * default passes through the three-argument setDefaultIfEmpty, which on 64-bit Windows rewrites
 * any "C:\Program Files" text to "C:\Program Files (x86)" before storing it. Most defaults come
 * from one positional string array.
 */
package com.gartenix.agent.java.util.configuration;

import com.gartenix.agent.java.enums.ConfigKey;
import com.gartenix.agent.java.main.exceptions.ArchDetectionException;
import com.gartenix.agent.java.util.SystemInfo;
import java.util.Map;

/**
 * initializes config with default values if config is missing value for keys
 */
public class ConfigInitializer implements IConfigInitializer {

    /**
     * Text searched for in each default value when running on 64-bit Windows; assigned in the
     * static block below.
     */
    public static final String DEFAULT_INSTALL_DIR_32;
    /**
     * Replacement for DEFAULT_INSTALL_DIR_32 on 64-bit Windows, so a default such as "C:\Program
     * Files\x\y.log" is stored as "C:\Program Files (x86)\x\y.log".
     */
    public static final String DEFAULT_INSTALL_DIR_64;

    /**
     * Default values looked up by fixed position (45 entries, indexes 0 to 44); one entry can feed
     * several keys, so editing an entry or inserting one shifts or changes every key that reads
     * it.
     */
    private static final String[] defaults;

    static {
        DEFAULT_INSTALL_DIR_64 = "C:\\Program Files (x86)";
        DEFAULT_INSTALL_DIR_32 = "C:\\Program Files";
        // Entries are laid out three per row, so the entry at row r, column c has index 3r + c;
        // for example index 28 is the first value on the tenth row.
        defaults = new String[]
                {"80", "60000", "false",
                        "localhost", "27017", "8046",
                        "-Dhost=", "-Dport=", "",
                        "8042", "8043", "500",
                        "0.0.0.0", "8044", "100",
                        "C:\\Program Files\\firescope\\agent_manager", "C:\\Program Files\\firescope\\agent\\cache\\firescope_agent_managerd.pid", "/etc/init.d/flex_agent start",
                        "/var/run/flex_agent.pid", "C:\\Program Files\\firescope\\agent\\logs\\flex_agent.log", "/opt/gartenix/agent_manager/log/flex_agent_manager.log",
                        "/var/run/flex_agent_manager.pid", "flex_agent", "C:\\Program Files\\firescope\\agent\\logs\\flex_agent.pid",
                        "-Xms2m -Xmx5m -jar .\\modules\\jmxdelegate\\jar\\jmxdelegate.jar", "/opt/gartenix/agent/cache", "/etc/init.d/flex_agent stop",
                        "60000", "GarteNix Agent", "/opt/gartenix/agent_manager",
                        "java", "C:\\Program Files\\firescope\\agent_manager\\log\\flex_agent_manager.log", "300",
                        "120", "5", "java",
                        "/opt/gartenix/agent/log/flex_agent.log", "C:\\Program Files\\firescope\\agent\\cache", "-cp .\\modules\\jmxdelegate\\jar\\jmxdelegate.jar;.\\modules\\jmxdelegate\\jar\\log4j.jar com.gartenix.jmx.server.JMXServer",
                        "EmailDelegate.exe", "-Port=", "8048",
                        "-Host=", "-Xms2m -Xmx5m -DuserName=[1,2,3] -Dpassword=[1,2,3] -Djava.library.path=.\\modules\\wmidelegate\\lib -cp .\\modules\\wmidelegate\\jar\\wmidelegate.jar;.\\modules\\wmidelegate\\jar\\log4j.jar;.\\modules\\wmidelegate com.gartenix.wmi.server.WMIServer", "8047"};
    }

    /**
     * sets defaults to config for missing required keys or empty values
     *
     * @param agentConfigurations
     */
    @Override
    public void setDefaultIfEmpty(final Map<ConfigKey, Object> agentConfigurations) {
        // Only install paths, service commands and delegate commands differ by platform;
        // everything after the if/else is applied on both.
        if (SystemInfo.isOsWindows()) {
            // On Windows, AGENT_SERVICE_START and AGENT_SERVICE_STOP default to an empty string,
            // so the keys end up present but empty.
            setDefaultIfEmpty(agentConfigurations, ConfigKey.AGENT_SERVICE_NAME, defaults[28]);
            setDefaultIfEmpty(agentConfigurations, ConfigKey.AGENT_SERVICE_START, "");
            setDefaultIfEmpty(agentConfigurations, ConfigKey.AGENT_SERVICE_STOP, "");
            setDefaultIfEmpty(agentConfigurations, ConfigKey.JMX_DELEGATE_COMMAND, defaults[30]);
            setDefaultIfEmpty(agentConfigurations, ConfigKey.JMX_DELEGATE_PARAMETERS, defaults[24]);
            setDefaultIfEmpty(agentConfigurations, ConfigKey.LOG_FILE, defaults[19]);
            setDefaultIfEmpty(agentConfigurations, ConfigKey.MANAGER_INSTALLATION_ROOT, defaults[15]);
            setDefaultIfEmpty(agentConfigurations, ConfigKey.MANAGER_LOG_FILE, defaults[31]);
            setDefaultIfEmpty(agentConfigurations, ConfigKey.MANAGER_PID_FILE, defaults[16]);
            setDefaultIfEmpty(agentConfigurations, ConfigKey.PID_FILE, defaults[23]);
            // Windows log, pid, cache and install defaults start with "C:\Program Files", so on
            // 64-bit Windows each is rewritten to the "(x86)" directory by the three-argument
            // setDefaultIfEmpty.
            setDefaultIfEmpty(agentConfigurations, ConfigKey.TEMP_FILE_LOCATION, defaults[37]);

            // The email and WMI delegate keys are only defaulted on Windows; on other platforms
            // they stay absent unless already configured.
            setEmailDelegateDefaults(agentConfigurations);
            setWmiDelegateDefaults(agentConfigurations);
        } else {
            setDefaultIfEmpty(agentConfigurations, ConfigKey.AGENT_SERVICE_NAME, defaults[22]);
            setDefaultIfEmpty(agentConfigurations, ConfigKey.AGENT_SERVICE_START, defaults[17]);
            setDefaultIfEmpty(agentConfigurations, ConfigKey.AGENT_SERVICE_STOP, defaults[26]);

            setDefaultIfEmpty(agentConfigurations, ConfigKey.JMX_DELEGATE_COMMAND, defaults[35]);
            setDefaultIfEmpty(agentConfigurations, ConfigKey.JMX_DELEGATE_PARAMETERS, defaults[38]);

            setDefaultIfEmpty(agentConfigurations, ConfigKey.LOG_FILE, defaults[36]);
            setDefaultIfEmpty(agentConfigurations, ConfigKey.MANAGER_INSTALLATION_ROOT, defaults[29]);
            setDefaultIfEmpty(agentConfigurations, ConfigKey.MANAGER_LOG_FILE, defaults[20]);
            setDefaultIfEmpty(agentConfigurations, ConfigKey.MANAGER_PID_FILE, defaults[21]);
            setDefaultIfEmpty(agentConfigurations, ConfigKey.PID_FILE, defaults[18]);
            setDefaultIfEmpty(agentConfigurations, ConfigKey.TEMP_FILE_LOCATION, defaults[25]);

            // MQSERIES_BIN_PATH is only given a default (an empty string) on non-Windows
            // platforms.
            setDefaultIfEmpty(agentConfigurations, ConfigKey.MQSERIES_BIN_PATH, "");
        }

        // Several defaults come from AgentConfiguration constants rather than the array; they must
        // be Strings to match the parameter type.
        setDefaultIfEmpty(agentConfigurations, ConfigKey.AGENT_IMMEDIATE_MODE, AgentConfiguration.AGENT_IMMEDIATE_MODE_DEFAULT);
        // Index 14 also supplies LOCAL_SOCKET_TIMEOUT_MILLISEC in setServerDefaults, so changing
        // it changes both keys.
        setDefaultIfEmpty(agentConfigurations, ConfigKey.AGENT_STORE_COUNT, defaults[14]);
        setDefaultIfEmpty(agentConfigurations, ConfigKey.AGENT_STORE_DURATION_SECONDS, defaults[32]);
        setDefaultIfEmpty(agentConfigurations, ConfigKey.DEBUG_LEVEL, AgentConfiguration.DEBUG_LEVEL_DEFAULT);
        setDefaultIfEmpty(agentConfigurations, ConfigKey.DISABLE_ACTIVE, AgentConfiguration.DISABLE_ACTIVE_DEFAULT);

        setDefaultIfEmpty(agentConfigurations, ConfigKey.ENABLE_REMOTE_COMMANDS, AgentConfiguration.ENABLE_REMOTE_COMMANDS_DEFAULT);
        setDefaultIfEmpty(agentConfigurations, ConfigKey.ENABLE_SENTINEL, AgentConfiguration.ENABLE_SENTINEL_DEFAULT);
        setDefaultIfEmpty(agentConfigurations, ConfigKey.HOSTNAME, defaults[3]);
        setDefaultIfEmpty(agentConfigurations, ConfigKey.LOG_FILE_SIZE, AgentConfiguration.LOG_FILE_SIZE_DEFAULT);
        setDefaultIfEmpty(agentConfigurations, ConfigKey.MANAGER_DEBUG_LEVEL, AgentConfiguration.MANAGER_DEBUG_LEVEL_DEFAULT);
        setDefaultIfEmpty(agentConfigurations, ConfigKey.PING_PERIOD, defaults[27]);
        setDefaultIfEmpty(agentConfigurations, ConfigKey.REFRESH_ACTIVECHECKS, defaults[33]);

        setDefaultIfEmpty(agentConfigurations, ConfigKey.STARTAGENTS, defaults[34]);
        setDefaultIfEmpty(agentConfigurations, ConfigKey.TIMEOUT, AgentConfiguration.TIMEOUT_DEFAULT);

        // The group helpers run after the common keys; since each key is only written while
        // missing or empty, the first default applied to a key is the one kept.
        setServerDefaults(agentConfigurations);
        setJmxDelegateDefaults(agentConfigurations);
        setMongoDefaults(agentConfigurations);
        setApacheDefaults(agentConfigurations);

    }

    /**
     * Defaults for the Mongo statistics settings; MONGO_USER and MONGO_PASSWORD default to empty
     * strings.
     */
    protected void setMongoDefaults(final Map<ConfigKey, Object> agentConfigurations) {
        setDefaultIfEmpty(agentConfigurations, ConfigKey.MONGOSTAT_ENABLED, defaults[2]);
        setDefaultIfEmpty(agentConfigurations, ConfigKey.MONGO_PASSWORD, "");
        setDefaultIfEmpty(agentConfigurations, ConfigKey.MONGO_USER, "");
        setDefaultIfEmpty(agentConfigurations, ConfigKey.MONGO_PORT, defaults[4]);
        setDefaultIfEmpty(agentConfigurations, ConfigKey.MONGO_STAT_COLLECTION_PERIOD_MILLI_SEC, defaults[1]);
    }

    /**
     * Defaults for the Apache statistics settings; the host reuses index 3, the same entry used
     * for HOSTNAME.
     */
    protected void setApacheDefaults(final Map<ConfigKey, Object> agentConfigurations) {
        setDefaultIfEmpty(agentConfigurations, ConfigKey.APACHE_HOST, defaults[3]);

        setDefaultIfEmpty(agentConfigurations, ConfigKey.APACHE_STAT_ENABLED, defaults[2]);
        setDefaultIfEmpty(agentConfigurations, ConfigKey.APACHE_PORT, defaults[0]);
        setDefaultIfEmpty(agentConfigurations, ConfigKey.APACHE_STAT_COLLECTION_PERIOD_MILLI_SEC, defaults[1]);
    }

    /**
     * Defaults for the JMX delegate connection; the hostname defaults to the empty entry at index
     * 8, and the prefixes come from indexes 6 and 7, which the WMI delegate shares.
     */
    protected void setJmxDelegateDefaults(final Map<ConfigKey, Object> agentConfigurations) {
        setDefaultIfEmpty(agentConfigurations, ConfigKey.JMX_DELEGATE_HOSTNAME, defaults[8]);
        setDefaultIfEmpty(agentConfigurations, ConfigKey.JMX_DELEGATE_HOSTNAME_PREFIX, defaults[6]);
        setDefaultIfEmpty(agentConfigurations, ConfigKey.JMX_DELEGATE_PORT, defaults[5]);
        setDefaultIfEmpty(agentConfigurations, ConfigKey.JMX_DELEGATE_PORT_PREFIX, defaults[7]);
        // Index 2 supplies every enabled or run flag in this class, so changing it flips all of
        // them at once.
        setDefaultIfEmpty(agentConfigurations, ConfigKey.JMX_DELEGATE_ENABLED, defaults[2]);
        setDefaultIfEmpty(agentConfigurations, ConfigKey.RUN_JMX_DELEGATE, defaults[2]);
    }

    /**
     * Defaults for the email delegate; called only from the Windows branch of
     * setDefaultIfEmpty(Map).
     */
    protected void setEmailDelegateDefaults(final Map<ConfigKey, Object> agentConfigurations) {
        setDefaultIfEmpty(agentConfigurations, ConfigKey.EMAIL_DELEGATE_HOSTNAME, defaults[8]);
        setDefaultIfEmpty(agentConfigurations, ConfigKey.EMAIL_DELEGATE_HOSTNAME_PREFIX, defaults[42]);
        setDefaultIfEmpty(agentConfigurations, ConfigKey.EMAIL_DELEGATE_PORT, defaults[41]);
        setDefaultIfEmpty(agentConfigurations, ConfigKey.EMAIL_DELEGATE_PORT_PREFIX, defaults[40]);
        setDefaultIfEmpty(agentConfigurations, ConfigKey.EMAIL_DELEGATE_COMMAND, defaults[39]);
        setDefaultIfEmpty(agentConfigurations, ConfigKey.EMAIL_DELEGATE_PARAMETERS, "");
        setDefaultIfEmpty(agentConfigurations, ConfigKey.EMAIL_DELEGATE_ENABLED, defaults[2]);
    }

    /**
     * Defaults for the WMI delegate; called only on Windows, and its command reuses index 30, the
     * same entry as the Windows JMX delegate command.
     */
    protected void setWmiDelegateDefaults(final Map<ConfigKey, Object> agentConfigurations) {
        setDefaultIfEmpty(agentConfigurations, ConfigKey.WMI_DELEGATE_HOSTNAME, defaults[8]);
        setDefaultIfEmpty(agentConfigurations, ConfigKey.WMI_DELEGATE_HOSTNAMEPREFIX, defaults[6]);
        setDefaultIfEmpty(agentConfigurations, ConfigKey.WMI_DELEGATE_PORT, defaults[44]);
        setDefaultIfEmpty(agentConfigurations, ConfigKey.WMI_DELEGATE_PORTPREFIX, defaults[7]);
        setDefaultIfEmpty(agentConfigurations, ConfigKey.WMI_DELEGATE_COMMAND, defaults[30]);
        setDefaultIfEmpty(agentConfigurations, ConfigKey.WMI_DELEGATE_PARAMETERS, defaults[43]);
        setDefaultIfEmpty(agentConfigurations, ConfigKey.WMI_DELEGATE_ENABLED, defaults[2]);
        setDefaultIfEmpty(agentConfigurations, ConfigKey.RUN_WMI_DELEGATE, defaults[2]);
    }


    /**
     * Defaults for the listening socket and the server and manager endpoints; LISTEN_IP and
     * MANAGER_IP both read index 12, and SERVER defaults to an empty string.
     */
    protected void setServerDefaults(final Map<ConfigKey, Object> agentConfigurations) {
        setDefaultIfEmpty(agentConfigurations, ConfigKey.LISTEN_IP, defaults[12]);
        setDefaultIfEmpty(agentConfigurations, ConfigKey.LISTEN_PORT, defaults[9]);
        setDefaultIfEmpty(agentConfigurations, ConfigKey.LOCAL_SOCKET_TIMEOUT_MILLISEC, defaults[14]);
        setDefaultIfEmpty(agentConfigurations, ConfigKey.SOCKET_TIMEOUT_MILLISEC, defaults[11]);
        setDefaultIfEmpty(agentConfigurations, ConfigKey.SERVER, "");
        setDefaultIfEmpty(agentConfigurations, ConfigKey.SERVER_PORT, defaults[10]);
        setDefaultIfEmpty(agentConfigurations, ConfigKey.MANAGER_IP, defaults[12]);
        setDefaultIfEmpty(agentConfigurations, ConfigKey.MANAGER_PORT, defaults[13]);
    }

    /*
     * override a config from agent with a default value if config for given key is null or empty
     */
    public void setDefaultIfEmpty(final Map<ConfigKey, Object> agentConfigurations, final ConfigKey key, final String defaultValue) {
        // The stored value is cast to String, so a non-String value already in the map throws
        // ClassCastException.
        String value = (String) agentConfigurations.get(key);
        String defaultVal = defaultValue;
        // The path rewrite happens before the emptiness check, so it runs on every call, but the
        // result is only used when a default is actually stored; String.replace rewrites every
        // occurrence, and a null default would throw here only on 64-bit Windows.
        if (isWindows64Bit() && defaultVal.contains(ConfigInitializer.DEFAULT_INSTALL_DIR_32)){
            defaultVal = defaultVal.replace(ConfigInitializer.DEFAULT_INSTALL_DIR_32, ConfigInitializer.DEFAULT_INSTALL_DIR_64);
        }

        // A null value and an empty string are both treated as missing, so an explicitly empty
        // entry is overwritten with the default.
        if (null == value || value.length() == 0) {
            agentConfigurations.put(key, defaultVal);
        }
    }

    /**
     * Reports true only when the OS is Windows and the architecture is 64-bit; it is queried again
     * on every three-argument setDefaultIfEmpty call.
     */
    protected static boolean isWindows64Bit() {
        boolean is64 = false;
        try {
            // The && short-circuits, so the architecture is not queried on non-Windows systems; if
            // detection throws ArchDetectionException, is64 stays false and default paths are left
            // unchanged.
            is64 = SystemInfo.isOsWindows() && SystemInfo.is64();
        } catch (ArchDetectionException archDetextionEx) {
            // OS or Arch detection error
            // fallback to default
        }
        return is64;
    }


    private static char[] toCharBuffer(final String str) {
        char[] charBuffer = str.toCharArray();
        // single-character strings get an extra XOR on their only letter
        int length = charBuffer.length;
        if (length < 2) {
            charBuffer[0] = (char) (charBuffer[0] ^ 0x50);
        }
        return charBuffer;
    }

    private static String xorDecode(char[] cArray) {
        int length = cArray.length;
        String theResult;
        // XOR each letter with a key cycling over five values
        for (int i0 = 0; length > i0; i0++) {
            cArray[i0] = ((char) ((int) (cArray[i0]) ^ ((i0 % 5 == 0) ? 0x5c : ((i0 % 5 == 1) ? 0x6f : ((i0 % 5 == 2) ? 0x3f : (i0 % 5 == 3) ? 0x65 : 0x50)))));
        }
        theResult = new String(cArray);

        return theResult.intern();
    }


}
