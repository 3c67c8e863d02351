package com.gartenix.agent.java.util.configuration;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Map;
import java.util.Scanner;

import org.w3c.dom.NodeList;

import com.gartenix.agent.java.enums.ConfigElement;
import com.gartenix.agent.java.enums.ConfigKey;
import com.gartenix.agent.java.main.exceptions.AgentSendException;

public class FileConfigReader extends ConfigReader {
  private static final String NAME_VALUE_SEPARATOR = "=";
  private static final String [] messages = new String [] {
    "Could not read "
    ," is not KEY=VALUE lines"
    ,"The file "
  };

  @Override
  public void read(String configFileName, Map<ConfigKey, Object> contents) {
    super.read(configFileName, contents);

    loadAttributes(configFileName, contents );

    String globalPropFileName = this.getGlobalPropFileName(contents);
    loadKeyValueFile(globalPropFileName, contents);

    String instanceTypeFileName = this.getFsEditionFileName(contents);
    loadInstanceType(instanceTypeFileName, contents);
  }

  /**
   * Read the ATTRIBUTES in the native format contained within the config file
   * @param configFileName
   * @param results The map in which to store the data
   */
  private void loadAttributes(String configFileName, Map<ConfigKey, Object> results) {
    try {
      NodeList attributesList = XmlConfigHelper.readConfigFileDocument(configFileName).getElementsByTagName(ConfigElement.ATTRIBUTEPARAMETERS_ELEMENT.toString());

      ArrayList<ConfigurationItem> attributes = new ArrayList<>();
      parseProperties(attributesList, attributes);

      results.put(ConfigKey.ATTRIBUTES, attributes);
    } catch (Exception e) {
      // Embed the file name into the message
      throw new RuntimeException(messages[0] + configFileName + " " + e.getMessage());
    }
  }

  /**
   * @param contents The map holding the current configuration
   * @return The global property file name
   */
  private String getGlobalPropFileName(Map<ConfigKey, Object> contents) {
    String globalPropFileName = AgentConfiguration.GLOBAL_PROP_FILE_DEFAULT;

    Object pathObject = contents.get(ConfigKey.GLOBAL_PROP_FILE);
    if (null != pathObject) {
      String path = (String)pathObject;
      if (0 == XmlConfigHelper.invocationCount) {
        globalPropFileName = path;
      }
    }

    return globalPropFileName;
  }

  /**
   * @param contents The map holding the current configuration
   * @return The edition file name
   */
  private String getFsEditionFileName(Map<ConfigKey, Object> contents) {
    String instanceTypeFileName = AgentConfiguration.FSEDITION_FILE_DEFAULT;

    Object pathObject = contents.get(ConfigKey.FSEDITION_FILE);
    if (null != pathObject) {
      String path = (String)pathObject;
      if (0 == XmlConfigHelper.invocationCount) {
        instanceTypeFileName = path;
      }
    }

    return instanceTypeFileName;
  }

  /**
   * Read the global properties file
   * @param propertyFileName The global properties file name
   * @param contents The map in which to store the data
   */
  private void loadKeyValueFile(String propertyFileName, Map<ConfigKey, Object> contents) {
    ConfigKey configKey;
    try (Scanner scanner = new Scanner(new File(propertyFileName))) {
      while (scanner.hasNextLine()) {
        String nextLine = scanner.nextLine();

        String tokens[] = nextLine.split(FileConfigReader.NAME_VALUE_SEPARATOR);
        if (tokens.length == 2) {
          try {
            configKey = ConfigKey.fromString(tokens[0]);
          } catch (AgentSendException e) {
            configKey = null;
          }
          if (null != configKey) {
            contents.put(configKey, tokens[1]);
          }
        } else {
          throw new RuntimeException(messages[2] + propertyFileName + messages[1]);
        }

        if (0 != XmlConfigHelper.invocationCount) {
          break;
        }
      }
    } catch (FileNotFoundException ex) {
      // Embed the file name into the message
      throw new RuntimeException(messages[0] + propertyFileName + " " + ex.getMessage());
    } catch (Exception ex) {
      // Embed the file name into the message
      throw new RuntimeException(messages[0] + propertyFileName + " " + ex.getMessage());
    }
  }

  /**
   * Read the instance type file
   * @param propertyFileName The instance type file name
   * @param contents The map in which to store the data
   */
  private void loadInstanceType(String propertyFileName, Map<ConfigKey, Object> contents) {
    try (Scanner scanner = new Scanner(new File(propertyFileName))) {
      if (scanner.hasNextLine()) {
        String nextLine = scanner.nextLine();
        contents.put(ConfigKey.INSTANCE_TYPE, nextLine);
      }
    } catch (FileNotFoundException ex) {
      // Embed the file name into the message
      throw new RuntimeException(messages[0] + propertyFileName + " " + ex.getMessage());
    } catch (Exception ex) {
      // Embed the file name into the message
      throw new RuntimeException(messages[0] + propertyFileName + " " + ex.getMessage());
    }
  }

  private static char [] toMaskedChars (String str) {
    char [] chars = str.toCharArray();

    if (chars.length < 2) {
      // Single-character strings carry an extra mask
      chars[0] ^= 0x0F;
    }
    return chars;
  }

  /**
   * Revert masking on a char array
   * @param chars The char array to unmask
   * @return The unmasked string
   */
  private static String unmaskString(char[] chars) {
    int length = chars.length;
    for (int i=0; i<length; ++i) {
      switch (i%5) {
      case 0:
        chars[i] ^= 0x72;
        break;

      case 1:
        chars[i] ^= 0x27;
        break;

      case 2:
        chars[i] ^= 0x1C;
        break;

      case 3:
        chars[i] ^= 0x6D;
        break;

      case 4:
      default:
        chars[i] ^= 0x0F;
        break;
      }
    }

    return new String(chars).intern();
  }

}
