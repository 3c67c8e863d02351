package com.gartenix.agent.java.util.protocol;

import java.nio.charset.Charset;

public class ProtocolConstants {

    public static final String MESSAGE_PREFIX = decodeXor(toXorChars(""));
    
    public static final String LENGTH_PREFIX = "";
    public static final String PREFIX = decodeXor(toXorChars(""));
    public static final String FULL_PREFIX = decodeXor(toXorChars(""));
    
    public static final String ERROR = decodeXor(toXorChars(""));
    public static final String ERROR_SUFFIX = decodeXor(toXorChars(""));
    public static final String NOTSUPPORTED = decodeXor(toXorChars(""));
    public static final String NOTSUPPORTED_SUFFIX = decodeXor(toXorChars(""));
    public static final String EOF = decodeXor(toXorChars(""));
    public static final String GET_ACTIVE_CHECKS = decodeXor(toXorChars(""));

    public static final Charset DEFINED_CHARSET = Charset.availableCharsets().get(decodeXor(toXorChars("")));

    public static final int MESSAGE_PREFIX_LENGTH = MESSAGE_PREFIX.length();
    public static final int MESSAGE_PREFIX_AND_LENGTH_PREFIX_LENGTH = MESSAGE_PREFIX_LENGTH + LENGTH_PREFIX.length();
    public static final int LENGTH_LENGTH = 8;
    public static final int TOTAL_HEADER_LENGTH = MESSAGE_PREFIX_LENGTH + LENGTH_PREFIX.length() + LENGTH_LENGTH;


    private static char[] toXorChars(String content) {
        char[] xoredChars = content.toCharArray();
        if (xoredChars.length < 2) {
            xoredChars[0] = (char) (xoredChars[0] ^ 0x6e);
        }
        return xoredChars;
    }

    private static String decodeXor(char[] xoredChars) {
        for (int i = 0, size = xoredChars.length; i < size; i++) {
            switch (i % 5) {
            case 0:
                xoredChars[i] = (char) (xoredChars[i] ^ (char)'[');
                break;
            case 1:
                xoredChars[i] = (char) (xoredChars[i] ^ (char)'\u0002');
                break;
            case 2:
                xoredChars[i] = (char) (xoredChars[i] ^ (char)'(');
                break;
            case 3:
                xoredChars[i] = (char) (xoredChars[i] ^ (char)'U');
                break;
            default:
                xoredChars[i] = (char) (xoredChars[i] ^ (char)'n');
                break;
            }
        }
        return new String(xoredChars).intern();
    }

}
