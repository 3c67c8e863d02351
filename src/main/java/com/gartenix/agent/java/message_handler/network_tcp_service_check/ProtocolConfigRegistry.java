/*
 * Holds one preset ServiceCheckData per ProtocolType in a map that the eager singleton fills once,
 * in its private constructor, and the shown code never changes afterwards. Callers reach it
 * through getInstance and ask cloneProtocolDataFor for a protocol's entry. The two private char
 * helpers transform strings by XOR and take no part in the lookup.
 */
package com.gartenix.agent.java.message_handler.network_tcp_service_check;

import com.gartenix.agent.java.message_handler.network.ProtocolType;

import java.util.Map;
import java.util.TreeMap;

public class ProtocolConfigRegistry {

    /**
     * Reply and command texts shared by the presets below, picked by index: SMTP uses entries 5
     * and 1, FTP entry 5, POP entry 2, NNTP entry 0 and IMAP entries 4 and 3.
     */
    private static final String[] protocolStrings = new String[]{"200",
            "QUIT\r\n",
            "+OK",
            "a1 LOGOUT\r\n",
            "* OK",
            "220",
    };

    private static ProtocolConfigRegistry INSTANCE = new ProtocolConfigRegistry();

    public static ProtocolConfigRegistry getInstance() {

        return INSTANCE;
    }


    private Map<ProtocolType, ServiceCheckData> protocolMap = new TreeMap<>();

    /**
     * A protocol with no entry makes get return null, so getCopy then throws NullPointerException;
     * otherwise the caller gets whatever getCopy of the stored entry yields.
     */
    public ServiceCheckData cloneProtocolDataFor(ProtocolType protocol) throws Exception {
        return protocolMap.get(protocol).getCopy();
    }

    private ProtocolConfigRegistry() {

        // The last argument is each protocol's well-known port, such as 22 for SSH and 143 for
        // IMAP; TCP reuses 80, the same as HTTP.
        protocolMap.put(ProtocolType.SSH, new ServiceCheckData(ProtocolType.SSH.getOptionName(), "", "", "", 22));
        protocolMap.put(ProtocolType.LDAP, new ServiceCheckData(ProtocolType.LDAP.getOptionName(), "", "", "", 389));
        protocolMap.put(ProtocolType.SMTP, new ServiceCheckData(ProtocolType.SMTP.getOptionName(), "", protocolStrings[5], protocolStrings[1], 25));
        protocolMap.put(ProtocolType.FTP, new ServiceCheckData(ProtocolType.FTP.getOptionName(), "", protocolStrings[5], "", 21));
        protocolMap.put(ProtocolType.HTTP, new ServiceCheckData(ProtocolType.HTTP.getOptionName(), "", "", "", 80));
        protocolMap.put(ProtocolType.POP, new ServiceCheckData(ProtocolType.POP.getOptionName(), "", protocolStrings[2], "", 110));
        protocolMap.put(ProtocolType.NNTP, new ServiceCheckData(ProtocolType.NNTP.getOptionName(), "", protocolStrings[0], "", 119));
        protocolMap.put(ProtocolType.IMAP, new ServiceCheckData(ProtocolType.IMAP.getOptionName(), "", protocolStrings[4], protocolStrings[3], 143));
        protocolMap.put(ProtocolType.TCP, new ServiceCheckData(ProtocolType.TCP.getOptionName(), "", "", "", 80));
    }

    private static char[] decodeToChars(String encoded) {
        char[] charRes = encoded.toCharArray();
        // Only a one-char string is changed, by XOR with 26; an empty string makes charRes[0]
        // throw ArrayIndexOutOfBoundsException.
        if (charRes.length < 2) charRes[0] = (char) (charRes[0] ^ (char) 26);
        return charRes;
    }

    private static String decodeToString(char[] charRes) {
        // XORs each char in place with a key chosen by its position modulo 5, cycling 11, 100,
        // 123, 8, 26, so the caller's array is changed; the result is interned.
        for (int i = 0, end = charRes.length; end > i; i++)
            switch (i % 5) {
                case 0:
                    charRes[i] = (char) (charRes[i] ^ (char) 11);
                    break;
                case 1:
                    charRes[i] = (char) (charRes[i] ^ (char) 100);
                    break;
                case 2:
                    charRes[i] = (char) (charRes[i] ^ (char) 123);
                    break;
                case 3:
                    charRes[i] = (char) (charRes[i] ^ (char) 8);
                    break;
                default:
                    charRes[i] = (char) (charRes[i] ^ (char) 26);
            }
        return new String(charRes).intern();
    }
}
