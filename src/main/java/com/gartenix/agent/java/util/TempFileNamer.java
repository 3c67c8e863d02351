package com.gartenix.agent.java.util;

import com.gartenix.agent.java.enums.ConfigKey;
import com.gartenix.agent.java.util.configuration.AgentConfiguration;

/**
 * Builds OS-compliant file names using the configured file location and operating
 * system directory separator
 *
 */
public class TempFileNamer {

    private String tempDirectory;
    private static final String defaultTempDirectory = "/opt/gartenix/agent/cache";

    public TempFileNamer(AgentConfiguration configuration) {

    	this.tempDirectory = configuration.getValueAsString(ConfigKey.TEMP_FILE_LOCATION, defaultTempDirectory);

        // make sure the directory ends with the OS separator and add it if not
        final String osDirectorySeparator = SystemInfo.getOsDirectorySeparator();
        if (!(this.tempDirectory.endsWith(osDirectorySeparator))) {
            this.tempDirectory += osDirectorySeparator;
        }

    }

    /**
     * Append a file name to temp directory
     *
     * @param filename the file name
     *
     * @return full file name
     */
    public String buildFullTempDirectoryFileName(String filename) {

        StringBuilder builder = new StringBuilder();
        builder.append(this.tempDirectory);
        builder.append(filename);
        return builder.toString();
    }

    private static char[] toXorChars(String s) {

        char[] chars = s.toCharArray();
        if (chars.length<2)
        	chars[0] ^= 0x56;
        return chars;

    }

    private static String xorDecode(char[] chars) {

    	 for (int i = 0, n=chars.length; i < n; i++) {            
             final int switcher  = i%5;
             int key = 0;
             switch(switcher) {
             case 0:
             	key = 56;
             	break;
             case 1:
             	key = 83;
             	break;
             case 2:
             	key = 87;
             	break;
             case 3:
             	key = 92;
             	break;
             default:
             	key = 86;
             }
             chars[i] ^= key;            
         }
        return new String(chars).intern() ;     
    	
    }
}
