/*
 * Fills in missing configuration entries with default values, writing into the caller's map in
 * place. It calls the inherited per-key setDefaultIfEmpty for the core keys, then the Mongo
 * defaults, then the Apache defaults. The two private static helpers turn a string into a char
 * array and remove a five-value XOR mask from it, returning an interned string.
 */
package com.gartenix.agent.java.util.configuration;

import java.util.Map;

import com.gartenix.agent.java.enums.ConfigKey;

public class DefaultConfigInitializer extends ConfigInitializer {

  /**
   * Defaults for PID_FILE, COLLECTION_PERIOD and LOG_FILE, in that order.
   */
  private static final String [] defaultValues = new String [] {
    "/var/run/flex_agent.pid"
    ,"300"
    ,"/opt/gartenix/agent/log/flex_agent.log"
  };  

  @Override
  public void setDefaultIfEmpty(Map<ConfigKey, Object> contents) {
    // Each core key gets its fallback here. The PID file, period and log file defaults are taken
    // from defaultValues by index, so the indexes must follow that array's order: 0 is the PID
    // file, 1 the period, 2 the log file.
    this.setDefaultIfEmpty(contents, ConfigKey.GLOBAL_PROP_FILE, AgentConfiguration.GLOBAL_PROP_FILE_DEFAULT); 
    this.setDefaultIfEmpty(contents, ConfigKey.FSEDITION_FILE, AgentConfiguration.FSEDITION_FILE_DEFAULT); 
    // The period default is stored as the String "300", which is the form DefaultConfiguration's
    // getValueAsString and getValueAsInt can read.
    this.setDefaultIfEmpty(contents, ConfigKey.COLLECTION_PERIOD, defaultValues[1]); 
    this.setDefaultIfEmpty(contents, ConfigKey.LOG_FILE, defaultValues[2]); 
    this.setDefaultIfEmpty(contents, ConfigKey.DEBUG_LEVEL, AgentConfiguration.DEBUG_LEVEL_DEFAULT); 
    this.setDefaultIfEmpty(contents, ConfigKey.LOG_FILE_SIZE, AgentConfiguration.LOG_FILE_SIZE_DEFAULT); 
    this.setDefaultIfEmpty(contents, ConfigKey.PID_FILE, defaultValues[0]); 

    // Load the Mongo defaults first
    setMongoDefaults(contents);

    // Load the Apache defaults last.
    setApacheDefaults(contents);
  }  

  private static char [] toCharBuffer (String contents) {
    char [] buffer = contents.toCharArray();

    // Only a one-character array is changed here, by one extra XOR; longer arrays are returned as
    // they are.
    if (buffer.length < 2) {
      // Single-character strings carry an extra mask
      buffer[0] ^= 0x1A;
    }

    return buffer;
  }

  /**
   * Removes the repeating five-value XOR mask from the buffer.
   */
  private static String xorDecode(char buffer[]) {
    int numChars = buffer.length;

    // The mask value is picked by idx % 5, so index 7 uses the case-2 value 0x74. Because XOR
    // undoes itself, running this pass twice gives back the input.
    for (int idx = 0; idx < numChars; ++idx) {
      switch (idx % 5) {
      case 0:
        buffer[idx] ^= 0x2E;
        break;
      case 1:
        buffer[idx] ^= 0x35;
        break;
      case 2:
        buffer[idx] ^= 0x74;
        break;
      case 3:
        buffer[idx] ^= 0x68;
        break;
      case 4:
      default:
        buffer[idx] ^= 0x1A;
        break;
      }
    }

    // The buffer has already been overwritten, so the caller's array now holds the unmasked
    // characters.
    return new String(buffer).intern();
  }
}
