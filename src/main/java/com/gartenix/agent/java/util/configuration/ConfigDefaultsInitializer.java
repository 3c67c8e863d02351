/*
 * Fills a map of agent settings with default strings wherever a key has no value or an empty one,
 * so values already present are never replaced. The public entry point applies listen settings
 * first, then an OS-specific block, then shared settings and the JMX, Mongo and Apache groups, and
 * each group goes through the three-argument setter. Because the first non-empty value written to
 * a key wins, the order of calls decides which default a key ends with when several blocks touch
 * it. On 64-bit Windows, any default containing the first install-directory string is rewritten
 * before it is stored.
 */
package com.gartenix.agent.java.util.configuration;

import com.gartenix.agent.java.enums.ConfigKey;
import com.gartenix.agent.java.main.exceptions.AgentTaskException;
import com.gartenix.agent.java.util.OperatingSystem;

import java.util.Map;

public class ConfigDefaultsInitializer implements IConfigInitializer {
  /**
   * The swap in setDefaultIfEmpty is a plain substring replace, so any default containing this
   * string is rewritten, whatever text follows it.
   */
  public static final String DEFAULT_INSTALL_DIR_32 = "C:\\Program Files";
  public static final String DEFAULT_INSTALL_DIR_64 = "C:\\Program Files (x86)";

  /**
   * Defaults are looked up by position, and the trailing comments give each index; the methods
   * below pick entries by those numbers, so inserting or reordering an entry shifts every later
   * mapping. Some entries serve several keys, such as index 6 for every enabled flag and index 37
   * for both the Mongo and Apache collection periods.
   */
  private static final String[] defaults = new String[] {
    "0.0.0.0", //0
    "8044", //1
    "500", //2
    "8042", //3
    "8043", //4
    "100", //5
    "false", //6
    "", //7
    "-Dhost=", //8
    "-Dport=", //9
    "8046", //10
    "localhost", //11
    "/opt/gartenix/agent_manager/log/flex_agent_manager.log", //12
    "300", //13
    "C:\\Program Files\\firescope\\agent\\logs\\flex_agent.pid", //14
    "GarteNix Agent", //15
    "/opt/gartenix/agent/log/flex_agent.log", //16
    "C:\\Program Files\\firescope\\agent_manager\\log\\flex_agent_manager.log", //17
    "/etc/init.d/flex_agent start", //18
    "/opt/gartenix/agent/cache", //19
    "C:\\Program Files\\firescope\\agent\\logs\\flex_agent.log", //20
    "java", //21
    "5", //22
    "/etc/init.d/flex_agent stop", //23
    "C:\\Program Files\\firescope\\agent\\cache", //24
    "/var/run/flex_agent.pid", //25
    "C:\\Program Files\\firescope\\agent_manager", //26
    "/opt/gartenix/agent_manager", //27
    "flex_agent", //28
    "/var/run/flex_agent_manager.pid", //29
    "-cp .\\modules\\jmxdelegate\\jar\\jmxdelegate.jar;.\\modules\\jmxdelegate\\jar\\log4j.jar com.gartenix.jmx.server.JMXServer", //30
    "60000", //31
    "120", //32
    "-Xms2m -Xmx5m -jar .\\modules\\jmxdelegate\\jar\\jmxdelegate.jar", //33
    "C:\\Program Files\\firescope\\agent\\cache\\firescope_agent_managerd.pid", //34
    "java", //35
    "80", //36
    "60000", //37
    "-Xms2m -Xmx5m -DuserName=[1,2,3] -Dpassword=[1,2,3] -Djava.library.path=.\\modules\\wmidelegate\\lib -cp .\\modules\\wmidelegate\\jar\\wmidelegate.jar;.\\modules\\wmidelegate\\jar\\log4j.jar;.\\modules\\wmidelegate com.gartenix.wmi.server.WMIServer", //38
    "8047", //39
    "27017", //40
    "-Port=", //41
    "EmailDelegate.exe", //42
    "-Host=", //43
    "8048", //44
  };

  /**
   * The map is changed in place. Listen settings come first, and inside the labelled block the
   * Windows values are written before the non-Windows ones, so on Windows the earlier values keep
   * their keys.
   */
  @Override
  public void setDefaultIfEmpty(Map<ConfigKey, Object> properties) {
    setListenDefaults(properties);
    // Breaking out of this labelled block skips only the non-Windows defaults, and the shared
    // defaults after it run on every platform. Email and WMI delegate defaults are set only inside
    // the Windows branch.
    linuxDefaults: {
      if (OperatingSystem.isOsWindows()) {
        setDefaultIfEmpty(properties, ConfigKey.TEMP_FILE_LOCATION, defaults[24]);
        // An empty default leaves the key still counted as empty by the three-argument setter, so
        // a later call for the same key can fill it.
        setDefaultIfEmpty(properties, ConfigKey.AGENT_SERVICE_START, "");
        setDefaultIfEmpty(properties, ConfigKey.AGENT_SERVICE_STOP, "");
        setDefaultIfEmpty(properties, ConfigKey.AGENT_SERVICE_NAME, defaults[15]);
        setDefaultIfEmpty(properties, ConfigKey.MANAGER_LOG_FILE, defaults[17]);
        setDefaultIfEmpty(properties, ConfigKey.LOG_FILE, defaults[20]);
        setDefaultIfEmpty(properties, ConfigKey.PID_FILE, defaults[14]);
        setDefaultIfEmpty(properties, ConfigKey.MANAGER_PID_FILE, defaults[34]);
        setDefaultIfEmpty(properties, ConfigKey.JMX_DELEGATE_COMMAND, defaults[21]);
        setDefaultIfEmpty(properties, ConfigKey.MANAGER_INSTALLATION_ROOT, defaults[26]);
        setDefaultIfEmpty(properties, ConfigKey.JMX_DELEGATE_PARAMETERS, defaults[33]);
        setEmailDelegateDefaults(properties);
        setWmiDelegateDefaults(properties);
        // Windows skips the non-Windows defaults unless the mode flag is set
        if (DefaultConfiguration.mode == 0) {
          break linuxDefaults;
        }
      }
      // On Windows with a non-zero mode, control falls through to here. Keys filled above stay as
      // they are, but the service start and stop commands were stored as empty strings, so they
      // now take the init.d commands. MQSERIES_BIN_PATH is also set on this path.
      setDefaultIfEmpty(properties, ConfigKey.AGENT_SERVICE_NAME, defaults[28]);
      setDefaultIfEmpty(properties, ConfigKey.AGENT_SERVICE_START, defaults[18]);
      setDefaultIfEmpty(properties, ConfigKey.AGENT_SERVICE_STOP, defaults[23]);
      setDefaultIfEmpty(properties, ConfigKey.MANAGER_LOG_FILE, defaults[12]);
      setDefaultIfEmpty(properties, ConfigKey.LOG_FILE, defaults[16]);
      setDefaultIfEmpty(properties, ConfigKey.PID_FILE, defaults[25]);
      setDefaultIfEmpty(properties, ConfigKey.MANAGER_PID_FILE, defaults[29]);
      setDefaultIfEmpty(properties, ConfigKey.JMX_DELEGATE_COMMAND, defaults[35]);
      setDefaultIfEmpty(properties, ConfigKey.MANAGER_INSTALLATION_ROOT, defaults[27]);
      setDefaultIfEmpty(properties, ConfigKey.JMX_DELEGATE_PARAMETERS, defaults[30]);
      setDefaultIfEmpty(properties, ConfigKey.TEMP_FILE_LOCATION, defaults[19]);
      setDefaultIfEmpty(properties, ConfigKey.MQSERIES_BIN_PATH, "");
    }
    // From here the defaults apply on every platform, after any OS-specific value has already
    // claimed its key.
    setDefaultIfEmpty(properties, ConfigKey.DEBUG_LEVEL, AgentConfiguration.DEBUG_LEVEL_DEFAULT);
    setDefaultIfEmpty(properties, ConfigKey.LOG_FILE_SIZE, AgentConfiguration.LOG_FILE_SIZE_DEFAULT);
    setDefaultIfEmpty(properties, ConfigKey.TIMEOUT, AgentConfiguration.TIMEOUT_DEFAULT);
    setDefaultIfEmpty(properties, ConfigKey.MANAGER_DEBUG_LEVEL, AgentConfiguration.MANAGER_DEBUG_LEVEL_DEFAULT);
    setDefaultIfEmpty(properties, ConfigKey.HOSTNAME, defaults[11]);
    setDefaultIfEmpty(properties, ConfigKey.DISABLE_ACTIVE, AgentConfiguration.DISABLE_ACTIVE_DEFAULT);
    setDefaultIfEmpty(properties, ConfigKey.REFRESH_ACTIVECHECKS, defaults[32]);
    setDefaultIfEmpty(properties, ConfigKey.PING_PERIOD, defaults[31]);
    setDefaultIfEmpty(properties, ConfigKey.AGENT_IMMEDIATE_MODE, AgentConfiguration.AGENT_IMMEDIATE_MODE_DEFAULT);
    setDefaultIfEmpty(properties, ConfigKey.ENABLE_REMOTE_COMMANDS, AgentConfiguration.ENABLE_REMOTE_COMMANDS_DEFAULT);
    setDefaultIfEmpty(properties, ConfigKey.ENABLE_SENTINEL, AgentConfiguration.ENABLE_SENTINEL_DEFAULT);
    setDefaultIfEmpty(properties, ConfigKey.STARTAGENTS, defaults[22]);
    // Index 5 also supplies LOCAL_SOCKET_TIMEOUT_MILLISEC in setListenDefaults, so these two keys
    // start with the same value.
    setDefaultIfEmpty(properties, ConfigKey.AGENT_STORE_COUNT, defaults[5]);
    setDefaultIfEmpty(properties, ConfigKey.AGENT_STORE_DURATION_SECONDS, defaults[13]);
    // These group helpers are protected, so ExtendedDefaultConfiguration can call the Mongo and
    // Apache ones from its own override.
    setJmxDelegateDefaults(properties);
    setMongoDefaults(properties);
    setApacheDefaults(properties);
  }

  /**
   * Mongo statistics settings. The collection period shares index 37 with the Apache group, and
   * the enabled flag shares index 6 with every other enabled flag.
   */
  protected void setMongoDefaults(Map<ConfigKey, Object> properties) {
    setDefaultIfEmpty(properties, ConfigKey.MONGOSTAT_ENABLED, defaults[6]);
    setDefaultIfEmpty(properties, ConfigKey.MONGO_PASSWORD, "");
    setDefaultIfEmpty(properties, ConfigKey.MONGO_USER, "");
    setDefaultIfEmpty(properties, ConfigKey.MONGO_PORT, defaults[40]);
    setDefaultIfEmpty(properties, ConfigKey.MONGO_STAT_COLLECTION_PERIOD_MILLI_SEC, defaults[37]);
  }

  /**
   * The Apache host reuses index 11, the same as HOSTNAME, but it is stored under its own key, so
   * a configured HOSTNAME does not change APACHE_HOST.
   */
  protected void setApacheDefaults(Map<ConfigKey, Object> properties) {
    setDefaultIfEmpty(properties, ConfigKey.APACHE_HOST, defaults[11]);
    setDefaultIfEmpty(properties, ConfigKey.APACHE_STAT_ENABLED, defaults[6]);
    setDefaultIfEmpty(properties, ConfigKey.APACHE_PORT, defaults[36]);
    setDefaultIfEmpty(properties, ConfigKey.APACHE_STAT_COLLECTION_PERIOD_MILLI_SEC, defaults[37]);
  }

  /**
   * JMX delegate settings, called on every platform. The hostname and port are kept apart from
   * their command-line prefixes at indexes 8 and 9, which the WMI group reuses.
   */
  protected void setJmxDelegateDefaults(Map<ConfigKey, Object> properties) {
    setDefaultIfEmpty(properties, ConfigKey.JMX_DELEGATE_HOSTNAME, defaults[7]);
    setDefaultIfEmpty(properties, ConfigKey.JMX_DELEGATE_HOSTNAME_PREFIX, defaults[8]);
    setDefaultIfEmpty(properties, ConfigKey.JMX_DELEGATE_PORT, defaults[10]);
    setDefaultIfEmpty(properties, ConfigKey.JMX_DELEGATE_PORT_PREFIX, defaults[9]);
    setDefaultIfEmpty(properties, ConfigKey.JMX_DELEGATE_ENABLED, defaults[6]);
    setDefaultIfEmpty(properties, ConfigKey.RUN_JMX_DELEGATE, defaults[6]);
  }

  /**
   * Email delegate settings, applied only in the Windows branch. Its prefixes come from indexes 43
   * and 41 rather than the 8 and 9 used by the JMX and WMI groups.
   */
  protected void setEmailDelegateDefaults(Map<ConfigKey, Object> properties) {
    setDefaultIfEmpty(properties, ConfigKey.EMAIL_DELEGATE_HOSTNAME, defaults[7]);
    setDefaultIfEmpty(properties, ConfigKey.EMAIL_DELEGATE_HOSTNAME_PREFIX, defaults[43]);
    setDefaultIfEmpty(properties, ConfigKey.EMAIL_DELEGATE_PORT, defaults[44]);
    setDefaultIfEmpty(properties, ConfigKey.EMAIL_DELEGATE_PORT_PREFIX, defaults[41]);
    setDefaultIfEmpty(properties, ConfigKey.EMAIL_DELEGATE_COMMAND, defaults[42]);
    setDefaultIfEmpty(properties, ConfigKey.EMAIL_DELEGATE_PARAMETERS, "");
    setDefaultIfEmpty(properties, ConfigKey.EMAIL_DELEGATE_ENABLED, defaults[6]);
  }

  /**
   * WMI delegate settings, applied only in the Windows branch. Its command shares index 21 with
   * the Windows JMX delegate command.
   */
  protected void setWmiDelegateDefaults(Map<ConfigKey, Object> properties) {
    setDefaultIfEmpty(properties, ConfigKey.WMI_DELEGATE_HOSTNAME, defaults[7]);
    setDefaultIfEmpty(properties, ConfigKey.WMI_DELEGATE_HOSTNAMEPREFIX, defaults[8]);
    setDefaultIfEmpty(properties, ConfigKey.WMI_DELEGATE_PORT, defaults[39]);
    setDefaultIfEmpty(properties, ConfigKey.WMI_DELEGATE_PORTPREFIX, defaults[9]);
    setDefaultIfEmpty(properties, ConfigKey.WMI_DELEGATE_COMMAND, defaults[21]);
    setDefaultIfEmpty(properties, ConfigKey.WMI_DELEGATE_PARAMETERS, defaults[38]);
    setDefaultIfEmpty(properties, ConfigKey.WMI_DELEGATE_ENABLED, defaults[6]);
    setDefaultIfEmpty(properties, ConfigKey.RUN_WMI_DELEGATE, defaults[6]);
  }

  /**
   * Listen and server address settings, applied before anything else. MANAGER_IP shares index 0
   * with LISTEN_IP.
   */
  protected void setListenDefaults(Map<ConfigKey, Object> properties) {
    setDefaultIfEmpty(properties, ConfigKey.LISTEN_IP, defaults[0]);
    setDefaultIfEmpty(properties, ConfigKey.LISTEN_PORT, defaults[3]);
    setDefaultIfEmpty(properties, ConfigKey.LOCAL_SOCKET_TIMEOUT_MILLISEC, defaults[5]);
    setDefaultIfEmpty(properties, ConfigKey.SOCKET_TIMEOUT_MILLISEC, defaults[2]);
    setDefaultIfEmpty(properties, ConfigKey.SERVER, "");
    setDefaultIfEmpty(properties, ConfigKey.SERVER_PORT, defaults[4]);
    setDefaultIfEmpty(properties, ConfigKey.MANAGER_IP, defaults[0]);
    setDefaultIfEmpty(properties, ConfigKey.MANAGER_PORT, defaults[1]);
  }

  /**
   * Inserts the default value for the key when the properties hold no value
   * (or an empty one) for it. On 64-bit Windows the 32-bit install directory
   * in the default value is replaced by the 64-bit one.
   *
   * @param properties The agent properties
   * @param key The agent property key
   * @param defaultValue The default value for the property
   */
  public void setDefaultIfEmpty(Map<ConfigKey, Object> properties, ConfigKey key, String defaultValue) {
    // The cast requires each value already in the map for this key to be a String or null; any
    // other type makes it throw ClassCastException before a default is written.
    String value = (String) properties.get(key);
    // Example on 64-bit Windows: index 24, C:\Program Files\firescope\agent\cache, becomes
    // C:\Program Files (x86)\firescope\agent\cache. The platform check runs on every call, so the
    // OS is queried once per key.
    if (isWindows64Bit() && defaultValue.contains(DEFAULT_INSTALL_DIR_32)) {
      defaultValue = defaultValue.replace(DEFAULT_INSTALL_DIR_32, DEFAULT_INSTALL_DIR_64);
    }

    // Only null or zero length counts as empty; a value made of spaces is kept as it is.
    if (null == value || value.length() == 0) {
      properties.put(key, defaultValue);
    }
  }

  /**
   * Returns true only when both checks pass. If is64 throws AgentTaskException, the result is
   * false, so defaults are stored unchanged instead of the whole initialisation failing.
   */
  protected static boolean isWindows64Bit() {
    boolean is64Bit;
    try {
      is64Bit = OperatingSystem.isOsWindows() && OperatingSystem.is64();
    } catch (AgentTaskException e) {
      is64Bit = false;
    }
    return is64Bit;
  }

  // Single-character strings get an extra XOR on their only character
  private static char[] xorEncode(String input) {
    char[] chars = input.toCharArray();
    if (chars.length < 2)
      chars[0] ^= 104;
    return chars;
  }

  /**
   * XORs each character in place with one of five keys, picked by its index modulo 5, so the
   * caller's array is changed. It then returns an interned String built from the array.
   */
  private static String xorDecode(char[] input) {
    for (int i = 0, n = input.length; i < n; ++i) {
      switch (i % 5) {
        case 0:
          input[i] ^= 79;
          break;
        case 1:
          input[i] ^= 52;
          break;
        case 2:
          input[i] ^= 93;
          break;
        case 3:
          input[i] ^= 19;
          break;
        default:
          input[i] ^= 104;
      }
    }
    return new String(input).intern();
  }
}
