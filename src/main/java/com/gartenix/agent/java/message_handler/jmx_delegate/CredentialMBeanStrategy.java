package com.gartenix.agent.java.message_handler.jmx_delegate;

import java.util.HashMap;

import javax.management.MBeanServerConnection;

/**
 * JMXConnector is obtained from a processed MBeanServerConnection and Credential Map for obtaining MBeanAttribute
 * values.
 */
public class CredentialMBeanStrategy extends DefaultJmxMessageProcessor {

    private static final String[] credentialKeys = {"java.naming.security.principal", "java.naming.security.credentials"};

    /**
     * Returns an instance of {@link MBeanAttributeExecutor}.
     *
     * @param parameters      the system parameters
     * @param mBeanConnection the mbean server connection
     */
    @Override
    protected MBeanExecutor createMBeanExecutor(final JmxParameters parameters, final MBeanServerConnection
            mBeanConnection) {
        return new MBeanAttributeExecutor(parameters, mBeanConnection);
    }

    /**
     * Puts the user name and password into the environment table.
     *
     * @param parameters       the system parameters
     * @param environmentTable the environment table
     */
    @Override
    protected void putCredentials(final JmxParameters parameters, final HashMap<String, Object> environmentTable) {
        environmentTable.put(credentialKeys[0], parameters.getUserName());
        environmentTable.put(credentialKeys[1], parameters.getPassword());
    }

    private static char[] decodeChars(final String encodedChars) {
        final char[] chars = encodedChars.toCharArray();

        if (chars.length < 2) {
            chars[0] ^= 13;
        }
        return chars;
    }

    private static String decodeString(final char[] encodedText) {
        for (int index = 0, textLength = encodedText.length; textLength > index; ++index) {
            final int intValue;
            switch (index % 5) {
                case 0:
                    intValue = 95;
                    break;
                case 1:
                    intValue = 85;
                    break;
                case 2:
                    intValue = 32;
                    break;
                case 3:
                    intValue = 10;
                    break;
                default:
                    intValue = 13;
                    break;
            }
            encodedText[index] = (char) (intValue ^ encodedText[index]);
        }
        return new String(encodedText).intern();
    }
}
