/*
 * Supplies a smaller set of defaults than its parent. Its override does not call the parent's
 * version, so only the property-file, collection, logging and PID keys plus the Mongo and Apache
 * groups are filled, while listen, OS-specific, JMX and delegate defaults are left unset. Values
 * still go through the inherited setter, so values already present win.
 */
package com.gartenix.agent.java.util.configuration;

import com.gartenix.agent.java.enums.ConfigKey;

import java.util.Map;

public class ExtendedDefaultConfiguration extends ConfigDefaultsInitializer {
  /**
   * This array is private to this class and separate from the parent's array of the same name, so
   * indexes 0 to 2 here do not match the parent's entries.
   */
  private static final String[] defaults = new String[] {
    "/opt/gartenix/agent/log/flex_agent.log", // 0
    "300", // 1
    "/var/run/flex_agent.pid" // 2
  };

  @Override
  public void setDefaultIfEmpty(Map<ConfigKey, Object> properties) {
    setDefaultIfEmpty(properties, ConfigKey.GLOBAL_PROP_FILE, AgentConfiguration.GLOBAL_PROP_FILE_DEFAULT);
    setDefaultIfEmpty(properties, ConfigKey.FSEDITION_FILE, AgentConfiguration.FSEDITION_FILE_DEFAULT);

    setDefaultIfEmpty(properties, ConfigKey.COLLECTION_PERIOD, defaults[1]);
    setDefaultIfEmpty(properties, ConfigKey.LOG_FILE, defaults[0]);
    setDefaultIfEmpty(properties, ConfigKey.DEBUG_LEVEL, AgentConfiguration.DEBUG_LEVEL_DEFAULT);
    setDefaultIfEmpty(properties, ConfigKey.LOG_FILE_SIZE, AgentConfiguration.LOG_FILE_SIZE_DEFAULT);
    setDefaultIfEmpty(properties, ConfigKey.PID_FILE, defaults[2]);
    setMongoDefaults(properties);
    setApacheDefaults(properties);
  }

  // Single-character strings get an extra XOR on their only character
  private static char[] xorEncode(String input) {
    char[] chars = input.toCharArray();
    if (chars.length < 2)
      chars[0] ^= 16;
    return chars;
  }

  /**
   * Same in-place five-key XOR as the parent's version, with its own keys.
   */
  private static String xorDecode(char[] input) {
    for (int i = 0, n = input.length; i < n; ++i) {
      switch (i % 5) {
        case 0:
          input[i] ^= 66;
          break;
        case 1:
          input[i] ^= 26;
          break;
        case 2:
          input[i] ^= 75;
          break;
        case 3:
          input[i] ^= 124;
          break;
        default:
          input[i] ^= 16;
      }
    }
    return new String(input).intern();
  }
}
