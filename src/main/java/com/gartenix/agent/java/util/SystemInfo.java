package com.gartenix.agent.java.util;

import com.gartenix.agent.java.enums.SysProperty;
import com.gartenix.agent.java.main.exceptions.ArchDetectionException;

/**
 * Utility to return the running operating system name and related properties
 *
 */
public class SystemInfo {
    
    private final static String[] osConstants = { "Unknown data model: ", "64", "32",
    		" = ", "Windows", "windows" };

    /**
     * Returns the operating system name.
     *
     * A null value could be returned if the java system::getProperty fails.,
     * which is unlikely but possible.
     *
     * @return string representation of the operating system name.
     */
    public static String getOsName() {
        String result = System.getProperty(SysProperty.OS_NAME.getName());
        // we want to return just Windows or Solaris not Windows XP etc
        if ((null != result) && (result.contains(" "))) {
            result = result.substring(0, result.indexOf(' '));
        }
        return result;
    }

    /**
     * Returns the operating system location string that separates directories and file locations.
     *
     * @return string representation of the operating system file system separator
     */
    public static String getOsDirectorySeparator() {
        return System.getProperty(SysProperty.FILE_SEPARATOR.getName());
    }

    /**
     * @return a boolean indicating whether the operating system is Windows or not
     */
    public static boolean isOsWindows() {
        boolean result = false;
        String osString = System.getProperty(SysProperty.OS_NAME.getName());
        // we don't care what version
        if (osString.contains(osConstants[4]) || osString.contains(osConstants[5])) {
            result = true;
        }
        return result;
    }    
    
    public static int sharedCounter = 0;

    /**
     * @return boolean value indicating whether operating system is 64 bit or not
     *
     * @throws ArchDetectionException if unable to determine the operating system architecture
     */
    public static boolean is64() throws ArchDetectionException {
    	final String javaVendorDataModel = System.getProperty(SysProperty.SUN_ARCH_DATA_MODEL.getName());
        if (osConstants[1].equals(javaVendorDataModel)) {
            return true;
        }

        if (osConstants[2].equals(javaVendorDataModel)) {
            return false;
        }

        throw new ArchDetectionException(osConstants[0] + SysProperty.SUN_ARCH_DATA_MODEL.getName() + osConstants[3] + javaVendorDataModel);
    }

    private static char[] toXorChars(String s) {

        char[] chars = s.toCharArray();
        if (chars.length<2)
        	chars[0] ^= 0x5a;
        return chars;

    }

    private static String xorDecode(char[] chars) {

    	 for (int i = 0, n=chars.length; i < n; i++) {            
             final int switcher  = i%5;
             int key = 0;
             switch(switcher) {
             case 0:
             	key = 120;
             	break;
             case 1:
             	key = 95;
             	break;
             case 2:
             	key = 94;
             	break;
             case 3:
             	key = 25;
             	break;
             default:
             	key = 90;
             }
             chars[i] ^= key;            
         }
        return new String(chars).intern() ;     
    	
    }

}
