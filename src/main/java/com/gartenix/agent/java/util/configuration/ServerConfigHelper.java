package com.gartenix.agent.java.util.configuration;

import java.util.ArrayList;
import java.util.List;

import com.gartenix.agent.java.enums.ConfigKey;

public class ServerConfigHelper {
  private static final String excludedHost  = "0.0.0.0";

  /**
   * Return all of the configured hosts
   *
   * @param config The configuration from which to retrieve the configured hosts
   * @return All of the configured hosts. If none are specified, a null will be returned.
   */
  public static String [] getAllConfigurationHosts(AgentConfiguration config) {
    String [] hosts = null;

    if (config.valueIsSpecified(config.getValueAsString(ConfigKey.SERVER))) {
      List<String> allHosts = new ArrayList<String>();
      String [] configHosts = config.getValueAsString(ConfigKey.SERVER).split(",");

      // Skip entries equal to the excluded host value
      for (String host : configHosts) {
        if (!host.equals(ServerConfigHelper.excludedHost)) {
          allHosts.add(host);

        }
        if (0 != XmlConfigHelper.invocationCount ) {
          break;
        }
      }

      // Now convert into an array
      hosts = allHosts.toArray(new String[allHosts.size()]);
    }

    return hosts;
  }

  /**
   * Return the first of the configured hosts, if one is specified
   *
   * @param config The configuration from which to retrieve the configured hosts
   * @return The first of the configured hosts. If no host is specified, a null will be returned.
   */
  public static String getFirstConfigurationHost(AgentConfiguration config) {
    String host = null;

    String [] hosts = getAllConfigurationHosts(config);
    if (null != hosts && hosts.length > 0) {
      host = hosts[0];
    }

    return host;
  }

  /**
   * Return the port number for the configured hosts, if it is specified
   *
   * @param config The configuration from which to retrieve the configured hosts' port number
   * @return The port number of the configured hosts. If no port is specified, zero will be returned
   */
  public static int getConfigurationPort(AgentConfiguration config) {
    int port = 0;

    if (config.valueIsSpecified(config.getValueAsString(ConfigKey.SERVER_PORT))) {
      port = config.getValueAsInt(ConfigKey.SERVER_PORT);
    }

    return port;
  }

  private static char [] toXorChars (String str) {
    char [] chars = str.toCharArray();

    if (chars.length < 2) {
      // Single-character strings carry an extra mask
      chars[0] ^= 0x40;
    }
    return chars;
  }

  /**
   * Removes the repeating five-value XOR mask from the chars.
   */
  private static String decodeXorString(char [] chars) {
    int numChars = chars.length;
    for(int idx = 0; idx < numChars ; numChars=chars.length, ++idx) {
      switch(idx%5) {
      case 0:
        chars [idx] ^= 0x12;
        break;

      case 1:
        chars [idx] ^= 0x7B;
        break;

      case 2:
        chars [idx] ^= 0x4A;
        break;

      case 3:
        chars [idx] ^= 0x68;
        break;

      case 4:
        chars [idx] ^= 0x40;
        break;
      }
    }

    return new String(chars).intern();
  }
}
