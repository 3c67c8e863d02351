/*
 * Builds absolute file names inside a temp directory taken from the agent configuration. The
 * constructor resolves the directory once and makes sure it ends with the OS directory separator.
 * Names can then be appended without adding a separator.
 */
package com.gartenix.agent.java.util;

import com.gartenix.agent.java.enums.ConfigKey;
import com.gartenix.agent.java.util.configuration.AgentConfiguration;

public class TempFileNames
{
    private String tempDirectory;
    /**
     * Used when the configuration has no TEMP_FILE_LOCATION value; it is assigned in the static
     * block, so it is ready before any constructor runs.
     */
    private static final String defaultValue;

    public TempFileNames(final AgentConfiguration configuration)
    {
        // The directory is fixed at construction, so later configuration changes do not affect an
        // existing instance.
        tempDirectory = configuration.getValueAsString(ConfigKey.TEMP_FILE_LOCATION, defaultValue);
        final String directoryFileSeparator = OperatingSystem.getOsDirectorySeparator();
        // Adds the separator only if missing: with "/", "/var/cache" becomes "/var/cache/" and
        // "/var/cache/" stays as it is.
        if (!tempDirectory.endsWith(directoryFileSeparator))
        {
            tempDirectory = tempDirectory + directoryFileSeparator;
        }
    }

    /**
     * The name is appended without checks, so "a.tmp" gives "/var/cache/a.tmp" while "/a.tmp"
     * gives "/var/cache//a.tmp".
     */
    public String buildFullTempDirectoryFileName(final String fileNameWithoutPath)
    {
        final StringBuilder builder = new StringBuilder();
        builder.append(tempDirectory);
        builder.append(fileNameWithoutPath);
        return builder.toString();
    }

    private static char[] toChars(final String in)
    {
        final char[] chars = in.toCharArray();
        if (chars.length < 2)
        {
            chars[0] ^= 108;
        }
        return chars;
    }

    // XOR-decodes an embedded string with a five-character key
    private static String decode(final char[] in)
    {
        final char[] chars = in;
        for (int length = in.length, i = 0; i < length; ++i)
        {
            final char[] array = chars;
            final int n = i;
            final char c = in[i];
            char c2 = '\0';
            switch (i % 5)
            {
                case 0:
                {
                    c2 = 'H';
                    break;
                }
                case 1:
                {
                    c2 = 'E';
                    break;
                }
                case 2:
                {
                    c2 = 'U';
                    break;
                }
                case 3:
                {
                    c2 = 'y';
                    break;
                }
                default:
                {
                    c2 = 'l';
                    break;
                }
            }
            array[n] = (char)(c ^ c2);
        }
        return new String(chars).intern();
    }

    static
    {
        defaultValue = "/opt/gartenix/agent/cache";
    }
}
