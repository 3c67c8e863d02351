/*
 * Parses decimal text into int or long values, falling back to a default (0 unless the caller
 * passes one) whenever parsing fails, and formats numbers back into decimal strings.
 */
package com.gartenix.agent.java.util;

public class Conversions
{
    public static int convertToInt(final String string)
    {
        return convertToInt(string, 0);
    }

    /**
     * Any input that Integer.parseInt rejects yields defaultValue: null, "", " 7", "7.5" and
     * out-of-range text such as "2147483648" all return it, while "-12" returns -12.
     */
    public static int convertToInt(final String string, final int defaultValue)
    {
        int val = defaultValue;
        try
        {
            val = Integer.parseInt(string);
        }
        catch (NumberFormatException ex) { }
        
        return val;
    }

    public static long convertToLong(final String string)
    {
        return convertToLong(string, 0);
    }

    public static long convertToLong(final String string, final long defaultValue)
    {
        long val = defaultValue;
        try
        {
            val = Long.parseLong(string);
        }
        catch (NumberFormatException ex) { }
        
        return val;
    }

    public static String convertToString(final int i)
    {
        return Integer.toString(i);
    }

    public static String convertToString(final long l)
    {
        return Long.toString(l);
    }

    /**
     * longValue truncates toward zero, so 3.9 gives "3" and -3.9 gives "-3"; a null Double throws
     * NullPointerException.
     */
    public static String convertToLongString(final Double x)
    {
        return Long.toString(x.longValue());
    }
}
