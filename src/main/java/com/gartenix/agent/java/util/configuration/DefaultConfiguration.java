/*
 * Keeps agent settings in a map keyed by ConfigKey, shared through the single instance from
 * getInstance, and answers typed lookups. String reads return a value only when it is stored as a
 * String. The int and long reads parse that string and treat the type's MAX_VALUE as "no value",
 * which makes them fall back to parsing the default string. setContents swaps in a whole map, and
 * loadFromFile hands file parsing into a caller-given map to ConfigReader.
 */
package com.gartenix.agent.java.util.configuration;

import java.util.Map;
import java.util.TreeMap;

import com.gartenix.agent.java.enums.ConfigKey;
import com.gartenix.agent.java.util.NumberConverter;

/**
 * Map-backed implementation of the agent configuration
 */
public class DefaultConfiguration implements AgentConfiguration {
  private static DefaultConfiguration INSTANCE = new DefaultConfiguration();
  public static int mode;
  public static int configFlag;
  /**
   * The TreeMap keeps entries sorted by ConfigKey's natural ordering; setContents may replace it
   * with any Map.
   */
  protected Map<ConfigKey, Object> contents = new TreeMap<ConfigKey, Object>();
  private String configFileName;

  /**
   * Get the singleton instance of the configuration
   */
  public static DefaultConfiguration getInstance() {
    return INSTANCE;
  }

  /**
   * Hidden constructor
   */
  protected DefaultConfiguration() {
    // Do not instantiate
  }

  @Override
  public String getConfigFileName() {
    return this.configFileName;
  }

  @Override
  public String getValueAsString(ConfigKey key) {
    String result = null;

    Object value = contents.get(key);
    // A value stored as a non-String object, such as a list, yields null here, just like a missing
    // key.
    if (null != value && value instanceof String) {
      result = (String)value;
    }

    return result;
  }

  @Override
  public Object getValue(ConfigKey key) {
    return contents.get(key);
  }

  @Override
  public String getValueAsString(ConfigKey key, String defaultValue) {
    String value = defaultValue;
    String propertyValue = getValueAsString(key);
    // An empty string counts as unspecified, so a key stored as "" returns defaultValue.
    if (valueIsSpecified(propertyValue)) {
      value = propertyValue;
    }

    return value;
  }

  @Override
  public int getValueAsInt(ConfigKey key) {
    return getValueAsInt(key, String.valueOf(Integer.MAX_VALUE));
  }

  @Override
  public int getValueAsInt(ConfigKey key, String defaultValue) {
    int value = Integer.MAX_VALUE;
    String propertyValue = getValueAsString(key);
    if (valueIsSpecified(propertyValue)) {
      value = NumberConverter.convertToInt(propertyValue, value);
    }

    // The default is also used when a stored value converts to exactly Integer.MAX_VALUE. For
    // example, "45" gives 45 and the default is ignored, while a missing key parses the default
    // instead.
    if (Integer.MAX_VALUE == value) {
      value = NumberConverter.convertToInt(defaultValue, value);
    }

    return value;
  }

  @Override
  public long getValueAsLong(ConfigKey key) {
    return getValueAsLong(key, String.valueOf(Long.MAX_VALUE));
  }

  @Override
  public long getValueAsLong(ConfigKey key, String defaultValue) {
    long value = Long.MAX_VALUE;
    String propertyValue = getValueAsString(key);
    if (valueIsSpecified(propertyValue)) {
      value = NumberConverter.convertToLong(propertyValue, value);
    }

    // This uses the same sentinel rule as the int version, with Long.MAX_VALUE as the "no value"
    // marker.
    if (Long.MAX_VALUE == value) {
      value = NumberConverter.convertToLong(defaultValue, value);
    }

    return value;
  }

  @Override
  public Map<ConfigKey, Object> getContents() {
    return this.contents;
  }

  @Override
  public void setContents(Map<ConfigKey, Object> contents) {
    // The reference is kept as is, so later changes the caller makes to that map show up in this
    // configuration.
    this.contents = contents;
  }

  @Override
  public boolean valueIsSpecified(String value) {
    // Null and zero-length strings are unspecified; a string of only spaces counts as specified.
    return null != value && value.length() > 0;
  }

  /**
   * Reset the configuration
   */
  protected void clear() {
    this.contents.clear();
  }

  /**
   * Specify the config file for this configuration.
   *
   * @param configFileName The name of the config file
   */
  @Override
  public void setConfigFileName(String configFileName) {
    this.configFileName = configFileName;
  }

  /**
   * Load the configuration from the given file into the map
   */
  protected void loadFromFile(String configFileName, Map<ConfigKey, Object> contents) {
    // The result goes into the map passed in, which need not be this.contents.
    ConfigReader loader = new ConfigReader();
    loader.read(configFileName, contents);
  }

  /**
   * Perform post-processing on the contents of the map
   */
  protected void postProcess(Map<ConfigKey, Object> contents) {
    // Currently, nothing to do
  }
}
