/*
 * Rejects agent package file names that break the expected pattern by throwing PayloadException,
 * and returns normally otherwise. A name passes only if it is non-empty, starts with "flex_agent",
 * contains "_win" exactly when requireToken is true, and ends with ".zip". The checks run in that
 * order, so the first rule that fails decides the message.
 */
package com.gartenix.flexagent.manager.util;

import com.gartenix.flexagent.exceptions.PayloadException;

public class FilenameValidator implements FilenameVerifier {

    /**
     * Indices 0, 1 and 6 are the suffix, prefix and token that verifyFilename tests, and 2 to 5
     * are its error messages; reordering entries means updating every index used below.
     */
    private static final String[] validationStrings = {
        ".zip",
        "flex_agent",
        "The file name does not match this operating system",
        " does not start with flex_agent",
        "No file name given",
        "The file name does not end with .zip",
        "_win"
    };

    /**
     * Validates a supplied filename
     * @param filename String filename to validate
     * @param requireToken boolean flag based on whether the filename
     * must contain the required token
     * @throws PayloadException if the filename is invalid
     */
    @Override
    public void verifyFilename(String filename, boolean requireToken) {
        // Null and empty names both end in the else branch with the "No file name given" message.
        if(null != filename && !filename.isEmpty()) {

            if (!filename.startsWith(validationStrings[1])) {
                throw new PayloadException(filename + validationStrings[3]);
            }

            // The token may appear anywhere in the name, not only before the suffix.
            boolean containsToken = filename.contains(validationStrings[6]);

            // Throws when token presence differs from requireToken: "flex_agent_win.zip" fails
            // with requireToken false, and "flex_agent.zip" fails with requireToken true.
            if( (containsToken && !requireToken) ||
                (!containsToken && requireToken)) {

                throw new PayloadException(validationStrings[2]);
            }

            // For example, "flex_agent_win.tar" with requireToken true passes both earlier checks
            // and is rejected only here.
            if (!filename.endsWith(validationStrings[0])) {
                throw new PayloadException(validationStrings[5]);
            }

        } else {
            throw new PayloadException(validationStrings[4]);
        }
    }

    private static char[] decodeChars(String original) {
        char[] encoded = original.toCharArray();
        if(encoded.length < 2) {
            encoded[0] = (char) (encoded[0] ^ '\u001c');
        }
        return encoded;
    }

    private static String decodeString(char[] encoded) {
        char[] decoded = encoded;
        for (int i = 0, len = encoded.length; i < len; i++) {
            char ch = decoded[i];
            switch (i % 5) {
            case 0:
                ch ^= '3';
                break;
            case 1:
                ch ^= '\u001a';
                break;
            case 2:
                ch ^= '?';
                break;
            case 3:
                ch ^= ':';
                break;
            default:
                ch ^= '\u001c';
                break;
            }
            decoded[i] = ch;
        }
        return new String(decoded).intern();
    }
}
