package com.gartenix.agent.java.util.configuration;

import com.gartenix.agent.java.enums.ConfigKey;
import com.gartenix.agent.java.main.exceptions.AgentTaskException;
import com.gartenix.agent.java.util.OperatingSystem;

import java.util.Map;

public class ConfigDefaultsInitializer implements IConfigInitializer {
  public static final String DEFAULT_INSTALL_DIR_32 = xorDecode(xorEncode(""));
  public static final String DEFAULT_INSTALL_DIR_64 = xorDecode(xorEncode(""));

  private static final String[] encodedStrings = new String[] {
    xorDecode(xorEncode("")), //0
    xorDecode(xorEncode("")), //1
    xorDecode(xorEncode("")), //2
    xorDecode(xorEncode("")), //3
    xorDecode(xorEncode("")), //4
    xorDecode(xorEncode("")), //5
    xorDecode(xorEncode("")), //6
    xorDecode(xorEncode("")), //7
    xorDecode(xorEncode("")), //8
    xorDecode(xorEncode("")), //9
    xorDecode(xorEncode("")), //10
    xorDecode(xorEncode("")), //11
    xorDecode(xorEncode("")), //12
    xorDecode(xorEncode("")), //13
    xorDecode(xorEncode("")), //14
    xorDecode(xorEncode("")), //15
    xorDecode(xorEncode("")), //16
    xorDecode(xorEncode("")), //17
    xorDecode(xorEncode("")), //18
    xorDecode(xorEncode("")), //19
    xorDecode(xorEncode("")), //20
    xorDecode(xorEncode("")), //21
    xorDecode(xorEncode("")), //22
    xorDecode(xorEncode("")), //23
    xorDecode(xorEncode("")), //24
    xorDecode(xorEncode("")), //25
    xorDecode(xorEncode("")), //26
    xorDecode(xorEncode("")), //27
    xorDecode(xorEncode("")), //28
    xorDecode(xorEncode("")), //29
    xorDecode(xorEncode("")), //30
    xorDecode(xorEncode("")), //31
    xorDecode(xorEncode("")), //32
    xorDecode(xorEncode("")), //33
    xorDecode(xorEncode("")), //34
    xorDecode(xorEncode("")), //35
    xorDecode(xorEncode("")), //36
    xorDecode(xorEncode("")), //37
    xorDecode(xorEncode("")), //38
    xorDecode(xorEncode("")), //39
    xorDecode(xorEncode("")), //40
    xorDecode(xorEncode("")), //41
    xorDecode(xorEncode("")), //42
    xorDecode(xorEncode("")), //43
    xorDecode(xorEncode("")), //44
  };

  @Override
  public void setDefaultIfEmpty(Map<ConfigKey, Object> properties) {
    setListenDefaults(properties);
    linuxDefaults: {
      if (OperatingSystem.isOsWindows()) {
        setDefaultIfEmpty(properties, ConfigKey.TEMP_FILE_LOCATION, encodedStrings[24]);
        setDefaultIfEmpty(properties, ConfigKey.AGENT_SERVICE_START, "");
        setDefaultIfEmpty(properties, ConfigKey.AGENT_SERVICE_STOP, "");
        setDefaultIfEmpty(properties, ConfigKey.AGENT_SERVICE_NAME, encodedStrings[15]);
        setDefaultIfEmpty(properties, ConfigKey.MANAGER_LOG_FILE, encodedStrings[17]);
        setDefaultIfEmpty(properties, ConfigKey.LOG_FILE, encodedStrings[20]);
        setDefaultIfEmpty(properties, ConfigKey.PID_FILE, encodedStrings[14]);
        setDefaultIfEmpty(properties, ConfigKey.MANAGER_PID_FILE, encodedStrings[34]);
        setDefaultIfEmpty(properties, ConfigKey.JMX_DELEGATE_COMMAND, encodedStrings[21]);
        setDefaultIfEmpty(properties, ConfigKey.MANAGER_INSTALLATION_ROOT, encodedStrings[26]);
        setDefaultIfEmpty(properties, ConfigKey.JMX_DELEGATE_PARAMETERS, encodedStrings[33]);
        setEmailDelegateDefaults(properties);
        setWmiDelegateDefaults(properties);
        // Windows skips the non-Windows defaults unless the mode flag is set
        if (DefaultConfiguration.mode == 0) {
          break linuxDefaults;
        }
      }
      setDefaultIfEmpty(properties, ConfigKey.AGENT_SERVICE_NAME, encodedStrings[28]);
      setDefaultIfEmpty(properties, ConfigKey.AGENT_SERVICE_START, encodedStrings[18]);
      setDefaultIfEmpty(properties, ConfigKey.AGENT_SERVICE_STOP, encodedStrings[23]);
      setDefaultIfEmpty(properties, ConfigKey.MANAGER_LOG_FILE, encodedStrings[12]);
      setDefaultIfEmpty(properties, ConfigKey.LOG_FILE, encodedStrings[16]);
      setDefaultIfEmpty(properties, ConfigKey.PID_FILE, encodedStrings[25]);
      setDefaultIfEmpty(properties, ConfigKey.MANAGER_PID_FILE, encodedStrings[29]);
      setDefaultIfEmpty(properties, ConfigKey.JMX_DELEGATE_COMMAND, encodedStrings[35]);
      setDefaultIfEmpty(properties, ConfigKey.MANAGER_INSTALLATION_ROOT, encodedStrings[27]);
      setDefaultIfEmpty(properties, ConfigKey.JMX_DELEGATE_PARAMETERS, encodedStrings[30]);
      setDefaultIfEmpty(properties, ConfigKey.TEMP_FILE_LOCATION, encodedStrings[19]);
      setDefaultIfEmpty(properties, ConfigKey.MQSERIES_BIN_PATH, "");
    }
    setDefaultIfEmpty(properties, ConfigKey.DEBUG_LEVEL, "");
    setDefaultIfEmpty(properties, ConfigKey.LOG_FILE_SIZE, "");
    setDefaultIfEmpty(properties, ConfigKey.TIMEOUT, "");
    setDefaultIfEmpty(properties, ConfigKey.MANAGER_DEBUG_LEVEL, "");
    setDefaultIfEmpty(properties, ConfigKey.HOSTNAME, encodedStrings[11]);
    setDefaultIfEmpty(properties, ConfigKey.DISABLE_ACTIVE, "");
    setDefaultIfEmpty(properties, ConfigKey.REFRESH_ACTIVECHECKS, encodedStrings[32]);
    setDefaultIfEmpty(properties, ConfigKey.PING_PERIOD, encodedStrings[31]);
    setDefaultIfEmpty(properties, ConfigKey.AGENT_IMMEDIATE_MODE, "");
    setDefaultIfEmpty(properties, ConfigKey.ENABLE_REMOTE_COMMANDS, "");
    setDefaultIfEmpty(properties, ConfigKey.ENABLE_SENTINEL, "");
    setDefaultIfEmpty(properties, ConfigKey.STARTAGENTS, encodedStrings[22]);
    setDefaultIfEmpty(properties, ConfigKey.AGENT_STORE_COUNT, encodedStrings[5]);
    setDefaultIfEmpty(properties, ConfigKey.AGENT_STORE_DURATION_SECONDS, encodedStrings[13]);
    setJmxDelegateDefaults(properties);
    setMongoDefaults(properties);
    setApacheDefaults(properties);
  }

  protected void setMongoDefaults(Map<ConfigKey, Object> properties) {
    setDefaultIfEmpty(properties, ConfigKey.MONGOSTAT_ENABLED, encodedStrings[6]);
    setDefaultIfEmpty(properties, ConfigKey.MONGO_PASSWORD, "");
    setDefaultIfEmpty(properties, ConfigKey.MONGO_USER, "");
    setDefaultIfEmpty(properties, ConfigKey.MONGO_PORT, encodedStrings[40]);
    setDefaultIfEmpty(properties, ConfigKey.MONGO_STAT_COLLECTION_PERIOD_MILLI_SEC, encodedStrings[37]);
  }

  protected void setApacheDefaults(Map<ConfigKey, Object> properties) {
    setDefaultIfEmpty(properties, ConfigKey.APACHE_HOST, encodedStrings[11]);
    setDefaultIfEmpty(properties, ConfigKey.APACHE_STAT_ENABLED, encodedStrings[6]);
    setDefaultIfEmpty(properties, ConfigKey.APACHE_PORT, encodedStrings[36]);
    setDefaultIfEmpty(properties, ConfigKey.APACHE_STAT_COLLECTION_PERIOD_MILLI_SEC, encodedStrings[37]);
  }

  protected void setJmxDelegateDefaults(Map<ConfigKey, Object> properties) {
    setDefaultIfEmpty(properties, ConfigKey.JMX_DELEGATE_HOSTNAME, encodedStrings[7]);
    setDefaultIfEmpty(properties, ConfigKey.JMX_DELEGATE_HOSTNAME_PREFIX, encodedStrings[8]);
    setDefaultIfEmpty(properties, ConfigKey.JMX_DELEGATE_PORT, encodedStrings[10]);
    setDefaultIfEmpty(properties, ConfigKey.JMX_DELEGATE_PORT_PREFIX, encodedStrings[9]);
    setDefaultIfEmpty(properties, ConfigKey.JMX_DELEGATE_ENABLED, encodedStrings[6]);
    setDefaultIfEmpty(properties, ConfigKey.RUN_JMX_DELEGATE, encodedStrings[6]);
  }

  protected void setEmailDelegateDefaults(Map<ConfigKey, Object> properties) {
    setDefaultIfEmpty(properties, ConfigKey.EMAIL_DELEGATE_HOSTNAME, encodedStrings[7]);
    setDefaultIfEmpty(properties, ConfigKey.EMAIL_DELEGATE_HOSTNAME_PREFIX, encodedStrings[43]);
    setDefaultIfEmpty(properties, ConfigKey.EMAIL_DELEGATE_PORT, encodedStrings[44]);
    setDefaultIfEmpty(properties, ConfigKey.EMAIL_DELEGATE_PORT_PREFIX, encodedStrings[41]);
    setDefaultIfEmpty(properties, ConfigKey.EMAIL_DELEGATE_COMMAND, encodedStrings[42]);
    setDefaultIfEmpty(properties, ConfigKey.EMAIL_DELEGATE_PARAMETERS, "");
    setDefaultIfEmpty(properties, ConfigKey.EMAIL_DELEGATE_ENABLED, encodedStrings[6]);
  }

  protected void setWmiDelegateDefaults(Map<ConfigKey, Object> properties) {
    setDefaultIfEmpty(properties, ConfigKey.WMI_DELEGATE_HOSTNAME, encodedStrings[7]);
    setDefaultIfEmpty(properties, ConfigKey.WMI_DELEGATE_HOSTNAMEPREFIX, encodedStrings[8]);
    setDefaultIfEmpty(properties, ConfigKey.WMI_DELEGATE_PORT, encodedStrings[39]);
    setDefaultIfEmpty(properties, ConfigKey.WMI_DELEGATE_PORTPREFIX, encodedStrings[9]);
    setDefaultIfEmpty(properties, ConfigKey.WMI_DELEGATE_COMMAND, encodedStrings[21]);
    setDefaultIfEmpty(properties, ConfigKey.WMI_DELEGATE_PARAMETERS, encodedStrings[38]);
    setDefaultIfEmpty(properties, ConfigKey.WMI_DELEGATE_ENABLED, encodedStrings[6]);
    setDefaultIfEmpty(properties, ConfigKey.RUN_WMI_DELEGATE, encodedStrings[6]);
  }

  protected void setListenDefaults(Map<ConfigKey, Object> properties) {
    setDefaultIfEmpty(properties, ConfigKey.LISTEN_IP, encodedStrings[0]);
    setDefaultIfEmpty(properties, ConfigKey.LISTEN_PORT, encodedStrings[3]);
    setDefaultIfEmpty(properties, ConfigKey.LOCAL_SOCKET_TIMEOUT_MILLISEC, encodedStrings[5]);
    setDefaultIfEmpty(properties, ConfigKey.SOCKET_TIMEOUT_MILLISEC, encodedStrings[2]);
    setDefaultIfEmpty(properties, ConfigKey.SERVER, "");
    setDefaultIfEmpty(properties, ConfigKey.SERVER_PORT, encodedStrings[4]);
    setDefaultIfEmpty(properties, ConfigKey.MANAGER_IP, encodedStrings[0]);
    setDefaultIfEmpty(properties, ConfigKey.MANAGER_PORT, encodedStrings[1]);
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
    String value = (String) properties.get(key);
    if (isWindows64Bit() && defaultValue.contains(DEFAULT_INSTALL_DIR_32)) {
      defaultValue = defaultValue.replace(DEFAULT_INSTALL_DIR_32, DEFAULT_INSTALL_DIR_64);
    }

    if (null == value || value.length() == 0) {
      properties.put(key, defaultValue);
    }

    return;
  }

  protected static boolean isWindows64Bit() {
    boolean b;
    try {
      b = OperatingSystem.isOsWindows() && OperatingSystem.is64();
    } catch (AgentTaskException e) {
      b = false;
    }
    return b;
  }

  // Single-character strings get an extra XOR on their only character
  private static char[] xorEncode(String input) {
    char[] chars = input.toCharArray();
    if (chars.length < 2)
      chars[0] ^= 104;
    return chars;
  }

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
