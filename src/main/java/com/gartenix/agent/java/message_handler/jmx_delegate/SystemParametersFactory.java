/*
 * Reads the JMX connection settings from JVM system properties and wraps them in a
 * DefaultJmxParameters. Host and port fall back to defaults when their properties are absent.
 * Every other value is null when its property is not set.
 */
package com.gartenix.agent.java.message_handler.jmx_delegate;

/**
 * SystemParametersFactory creates the system-related parameters for invocation from the system properties.
 */
public class SystemParametersFactory {

    /**
     * Both defaults are assigned in the static initializer below and used as fallbacks for the
     * host and port properties.
     */
    public static final String DEFAULT_HOST;
    public static final String DEFAULT_PORT;
    /**
     * Each property key matches the name of the parameter it fills, and keys are picked by index,
     * so reordering this array swaps values silently.
     */
    private static final String[] propertyNames = {
            "nestedResult", "beanName",
            "port", "webSphereInvocation",
            "userName", "webLogicInvocation",
            "advancedUri", "parameters",
            "host", "webSphereHome",
            "attribute", "password",
            "protocol"
    };

    static {
        DEFAULT_HOST = "localhost";
        DEFAULT_PORT = "1099";
    }

    /**
     * Creates the System Parameters.
     *
     * @return a JmxParameters object which encapsulates the system parameters
     */
    public static JmxParameters createSystemParameters() {
        // Properties are read on every call, so values changed after startup are picked up the
        // next time this method is called.
        final String advancedUri = System.getProperty(propertyNames[6]);
        final String attribute = System.getProperty(propertyNames[10]);
        final String beanName = System.getProperty(propertyNames[1]);
        // The default applies only when the property is absent; an empty "-Dhost=" yields an empty
        // string rather than "localhost".
        final String host = System.getProperty(propertyNames[8], DEFAULT_HOST);
        final String nestedResult = System.getProperty(propertyNames[0]);
        final String parameters = System.getProperty(propertyNames[7]);
        final String password = System.getProperty(propertyNames[11]);
        final String port = System.getProperty(propertyNames[2], DEFAULT_PORT);
        final String protocol = System.getProperty(propertyNames[12]);
        final String userName = System.getProperty(propertyNames[4]);
        final String webLogicInvocation = System.getProperty(propertyNames[5]);
        final String webSphereHome = System.getProperty(propertyNames[9]);
        final String webSphereInvocation = System.getProperty(propertyNames[3]);

        // All arguments are Strings, so a wrong argument order still compiles. The constructor may
        // also replace a webLogicInvocation, webSphereHome or webSphereInvocation value shorter
        // than two characters with null, depending on the shared bypassFlag.
        return new DefaultJmxParameters(advancedUri, attribute, beanName, host, nestedResult, parameters, password,
                port, protocol, userName, webLogicInvocation, webSphereHome, webSphereInvocation);
    }

    private static char[] encodeChars(final String encodedChars) {
        final char[] chars = encodedChars.toCharArray();

        if (chars.length < 2) {
            chars[0] ^= 113;
        }
        return chars;
    }

    private static String decodeString(final char[] encodedText) {
        for (int index = 0, textLength = encodedText.length; textLength > index; ++index) {
            final int intValue;
            switch (index % 5) {
                case 0:
                    intValue = 21;
                    break;
                case 1:
                    intValue = 124;
                    break;
                case 2:
                    intValue = 112;
                    break;
                case 3:
                    intValue = 85;
                    break;
                default:
                    intValue = 113;
                    break;
            }
            encodedText[index] = (char) (intValue ^ encodedText[index]);
        }
        return new String(encodedText).intern();
    }
}
