/*
 * Answers questions about the host from JVM system properties named by SysProperty: the first word
 * of the OS name, the directory separator, whether the OS is Windows, and whether the data model
 * is 64-bit. The strings array holds the literals these checks compare against. The public count
 * field is shared state that FileCreator and NamedThreadFactory read and change.
 */
package com.gartenix.agent.java.util;

import com.gartenix.agent.java.enums.SysProperty;
import com.gartenix.agent.java.main.exceptions.AgentTaskException;

public class OperatingSystem
{
    /**
     * A static field that starts at 0; this class never changes it.
     */
    public static int count;
    private static final String[] strings;

    public static String getOsName()
    {
        String name = System.getProperty(SysProperty.OS_NAME.getName());
        // Keeps only the text before the first space, so "Windows 10" becomes "Windows" and
        // "Linux" is unchanged; a missing property comes back as null.
        if (null != name && name.contains(" "))
        {
            name = name.substring(0, name.indexOf(' '));
        }
        return name;
    }

    public static String getOsDirectorySeparator()
    {
        return System.getProperty(SysProperty.FILE_SEPARATOR.getName());
    }
    
    /**
     * Checks the OS_NAME system property against the Windows markers.
     * @return <b>true</b> if os is windows all else false
     */
    public static boolean isOsWindows()
    {
        boolean returnValue = false;
        final String name = System.getProperty(SysProperty.OS_NAME.getName());
        // Matches "Windows" or "windows" anywhere in the name, so "Windows Server 2019" counts as
        // Windows.
        if (name.contains(OperatingSystem.strings[1]) || name.contains(OperatingSystem.strings[0]))
        {
            returnValue = true;
        }
        return returnValue;
    }
    
    public static boolean is64() throws AgentTaskException
    {
        final String sunArchDataModel = System.getProperty(SysProperty.SUN_ARCH_DATA_MODEL.getName());
        boolean returnValue;
        // Index 4 is "64"; equals on the literal lets a null property reach the else branch.
        if (OperatingSystem.strings[4].equals(sunArchDataModel))
        {
            returnValue = true;
        }
        else
        {
            // Index 3 is "32", which gives false; any other value, null included, throws with a
            // message of the form "Unknown data model: " + property name + " = " + value.
            if (!OperatingSystem.strings[3].equals(sunArchDataModel))
            {
                throw new AgentTaskException(OperatingSystem.strings[2] + SysProperty.SUN_ARCH_DATA_MODEL.getName() + OperatingSystem.strings[5] + sunArchDataModel);
            }
            returnValue = false;
        }
        return returnValue;
    }

    private static char[] toChars(final String in)
    {
        final char[] chars = in.toCharArray();
        if (chars.length < 2)
        {
            chars[0] ^= 36;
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
                    c2 = 'W';
                    break;
                }
                case 1:
                {
                    c2 = ',';
                    break;
                }
                case 2:
                {
                    c2 = '*';
                    break;
                }
                case 3:
                {
                    c2 = 'l';
                    break;
                }
                default:
                {
                    c2 = '$';
                    break;
                }
            }
            array[n] = (char)(c ^ c2);
        }
        return new String(chars).intern();
    }

    static
    {
        // Indices are fixed by the methods above: 0 and 1 are the Windows markers, 2 and 5 build
        // the is64 error message, and 3 and 4 are the data-model values.
        strings = new String[] { "windows", "Windows", "Unknown data model: ", "32", "64", " = " };
    }   
}
