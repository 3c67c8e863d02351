package com.gartenix.agent.java.util;

public class Constants
{
    public static final String value;
    
    private static char[] toChars(final String in)
    {
        final char[] chars = in.toCharArray();
        if (chars.length < 2)
        {
            chars[0] ^= 65;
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
                    c2 = '\u000b';
                    break;
                }
                case 1:
                {
                    c2 = '3';
                    break;
                }
                case 2:
                {
                    c2 = '\'';
                    break;
                }
                case 3:
                {
                    c2 = '9';
                    break;
                }
                default:
                {
                    c2 = 'A';
                    break;
                }
            }
            array[n] = (char)(c ^ c2);
        }
        return new String(chars).intern();
    }
    
    static
    {
        value = "GarteNix";
    }
}
