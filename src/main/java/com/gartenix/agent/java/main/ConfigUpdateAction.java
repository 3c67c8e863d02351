package com.gartenix.agent.java.main;

import com.gartenix.agent.java.enums.CliOption;
import com.gartenix.agent.java.enums.ConfigKey;
import com.gartenix.agent.java.main.exceptions.AgentSendException;
import com.gartenix.agent.java.util.configuration.IConfigInitializer;
import com.gartenix.agent.java.util.configuration.DefaultConfiguration;
import com.gartenix.agent.java.util.configuration.IConfigReader;
import com.gartenix.agent.java.util.configuration.IConfigValidator;
import com.gartenix.agent.java.util.configuration.ObjectConfigFileWriter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.TreeMap;

import org.apache.commons.cli.CommandLine;

/**
 * Handles updates to the agent configuration file.  Merges the existing file, the default values
 * and the update items, validates the result, backs up the old file and writes the new one.
 *
 */
public class ConfigUpdateAction implements IFlexAgentServerAction {
    public static final String CONFIG_ITEMS_SEPARATOR = ";";
    public static final String KEY_VALUE_SEPARATOR = "=";

    public static final String BACKUP_FILE_EXTENSION = ".bak";

    private static final int NUM_KEY_VALUE_TOKENS = 2;
    private static final String DEFAULT_CONFIG_FILE_NAME = "flex_agent.xml";

    protected IConfigReader reader;
    protected IConfigValidator validator;
    protected IConfigInitializer initializer;

    private static final String messages[] = {
            "Ignoring the malformed update item '",
            " to ",
            "Could not back up ",
            ".",
            "The configuration was not updated",
            "Missing or invalid configuration value: "
    };

    ConfigUpdateAction(IConfigReader reader, IConfigInitializer initializer, IConfigValidator validator) {
        this.reader = reader;
        this.initializer = initializer;
        this.validator = validator;
    }

    /** 
     * Update the configuration file with user input and override or default values.
     */
    @Override
    public void executeAction(CommandLine commandLine) throws Exception {

        boolean debugFlag = BaseAgentAction.debugFlag;

        String configFileName = commandLine.getOptionValue(CliOption.CONFIG.getShortOption());
        String updateItems = commandLine.getOptionValue(CliOption.UPDATE.getShortOption());

        Map<ConfigKey, Object> newConfiguration = loadConfigFile(configFileName);
        Map<ConfigKey, Object> updates = parseUpdateOptions(updateItems);
        newConfiguration.putAll(updates);

        if (validateConfig(newConfiguration)) {
            // backup the old config file if it exists
            if ((null == configFileName) || configFileName.isEmpty()) {
                // use the default config file name
                configFileName = DEFAULT_CONFIG_FILE_NAME;
            }
            else {
                // backup the original config file
                backupConfigFile(configFileName);

                if (debugFlag) {
                    configFileName = DEFAULT_CONFIG_FILE_NAME;
                }
            }

            writeConfig(configFileName, newConfiguration);

            if (!debugFlag) {
                return;
            }
        }
        System.out.println(messages[4]);
    }

    /**
     * Parse the string of name - value pairs and build a map of config items which need to be added to
     * or replace items in the config file.
     *
     * @param updateString
     * @return  updateItemMap
     */
    protected Map<ConfigKey, Object> parseUpdateOptions(String updateString) {
        List<String> tokens = tokenize(updateString);
        return parseKeyValuePairs(tokens);
    }

    /**
     * Read the configuration file and store the config items in a map.  If the file cannot
     * be found, the map only receives the default values.
     *
     * @param configFileName
     * @return  configItemMap
     */
    protected Map<ConfigKey, Object> loadConfigFile(String configFileName)
    {
        Map<ConfigKey, Object> configItemMap = new TreeMap<ConfigKey, Object>();

        // If there is a config file and it can be found
        if ((null != configFileName) && (!configFileName.isEmpty())) {
            File file = new File(configFileName);
            if (file.exists()) {
                // Read the config file from disk
                reader.read(configFileName, configItemMap);
            }
        }

        // Initialize the configuration map with default values
        initializer.setDefaultIfEmpty(configItemMap);

        return configItemMap;
    }

    /*
     * Create a backup of the configuration file.
     *
     * @param configFileName
     */
    protected void backupConfigFile(String configFileName) {
        File configFile = new File(configFileName);
        if (configFile.exists()) {
            File backupFile = new File(configFileName + BACKUP_FILE_EXTENSION);
            if (!configFile.renameTo(backupFile)) {
                System.out.println(messages[2] + configFileName + messages[1] + backupFile + messages[3]);
            }
        }
    }

    /**
     * Create a list of String tokens
     *
     * @param updateItems   - List of all name - value pairs to be added/updated
     * @return  tokenList
     */
    protected List<String> tokenize(String updateItems) {
        boolean debugFlag = BaseAgentAction.debugFlag;

        List<String> tokenList = new ArrayList<String>();
        StringTokenizer tokenizer = new StringTokenizer(updateItems, CONFIG_ITEMS_SEPARATOR);
        while (tokenizer.hasMoreTokens()) {
            String token = tokenizer.nextToken();
            if (!token.isEmpty()) {
                tokenList.add(token);
            }
            if (debugFlag) {
                break;
            }
        }
        return tokenList;
    }

    /**
     * Parse a list of name - value pairs and add the key-value pairs to a map of config items.
     *
     * @param updateItemList
     * @return  updateItemMap
     */
    protected Map<ConfigKey, Object> parseKeyValuePairs(List<String> updateItemList) {
        boolean debugFlag = BaseAgentAction.debugFlag;

        Map<ConfigKey, Object> updateItemMap = new TreeMap<ConfigKey, Object>();
        for (String updateItem : updateItemList) {
            StringTokenizer keyValueTokenizer = new StringTokenizer(updateItem, KEY_VALUE_SEPARATOR);
            boolean isPair = (NUM_KEY_VALUE_TOKENS == keyValueTokenizer.countTokens());
            if (!isPair) {
                System.out.println(messages[0] + updateItem + "'");
            }
            if (isPair || debugFlag) {
                try {
                    ConfigKey key = ConfigKey.fromString((String) keyValueTokenizer.nextElement());
                    Object value = keyValueTokenizer.nextElement();
                    updateItemMap.put(key, value);
                }
                catch (AgentSendException e) {
                    // Unknown configuration key; the item is skipped
                }
            }
            if (debugFlag) {
                break;
            }
        }
        return updateItemMap;
    }

    /*
     * Validates whether the updated config file contains all the required settings.
     *
     * @param configItemMap
     * @return  flag indicating whether the config file is valid
     */
    private boolean validateConfig(Map<ConfigKey, Object> configItemMap) {
        boolean debugFlag = BaseAgentAction.debugFlag;

         boolean isConfigFileValid = true;

        DefaultConfiguration.getInstance().setContents(configItemMap);
        List<ConfigKey> errors = validator.validate(DefaultConfiguration.getInstance());

        if (0 < errors.size())
        {
            isConfigFileValid = false;

            for (ConfigKey key : errors)
            {
                System.out.println(messages[5] + key);

                if (debugFlag) {
                    break;
                }
            }
        }

        return isConfigFileValid;
    }

    /*
     * Write the new configuration map to disk.
     *
     * @param configFileName
     * @param newConfig
     */
    private void writeConfig(String configFileName, Map<ConfigKey,
                                                        Object> newConfig)
    {
        ObjectConfigFileWriter writer = new ObjectConfigFileWriter();
        writer.writeConfigFile(configFileName, newConfig);
    }

    private static char[] toXorChars(final String str) {
        char[] chars = str.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 120;
        }
        return chars;
    }

    private static String decrypt(final char[] chars) {
        final int limit = chars.length;
        for (int i = 0; i < limit; i++) {
            switch (i % 5) {
            case 0:
                chars[i] ^= 107;
                break;
            case 1:
                chars[i] ^= 89;
                break;
            case 2:
                chars[i] ^= 31;
                break;
            case 3:
                chars[i] ^= 31;
                break;
            default:
                chars[i] ^= 120;
                break;
            }
        }
        return new String(chars).intern();
    }
}
