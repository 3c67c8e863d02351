/*
 * Opens a JMX connection by building a service URL and connecting through JMXConnectorFactory. The
 * URL comes from the advanced URI when one is set, or from host and port in an IIOP JNDI form.
 * openConnector calls buildServiceUrl first. When credentials are present, it passes them in an
 * environment map under both the JMX remote credentials key and the JNDI security principal and
 * credentials keys.
 */
package com.gartenix.agent.java.message_handler.jmx_delegate;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.HashMap;
import java.util.Map;

import javax.management.remote.JMXConnector;
import javax.management.remote.JMXConnectorFactory;
import javax.management.remote.JMXServiceURL;

import com.gartenix.agent.java.util.logging.AgentLogger;

/**
 * JMXConnector is obtained from a processed JMXServiceUrl and Credential Map for obtaining MBeanAttribute values.
 */
public class JmxUrlStrategy extends DefaultJmxMessageProcessor {

    private static final AgentLogger LOGGER = AgentLogger.getLogger(JmxUrlStrategy.class);
    /**
     * These keys are looked up by index, so reordering them changes which key or text each use
     * gets.
     */
    private static final String[] urlKeys = {
            "/jndi/JMXConnector", "service:jmx:iiop://",
            "Connecting to ", "buildServiceUrl",
            "jmx.remote.credentials", "java.naming.security.credentials",
            "java.naming.security.principal"
    };

    /**
     * Returns an instance of {@link JMXConnector}.
     *
     * @param parameters the system parameters
     * @return the JMX connector
     * @throws IOException if an IO exception occurs
     */
    @Override
    protected JMXConnector openConnector(final JmxParameters parameters) throws IOException {
        final JMXServiceURL jmxUrl = buildServiceUrl(parameters);
        final JMXConnector jmxConnector;

        // When hasCredentials is false, the connection is opened with no environment map.
        if (hasCredentials(parameters)) {
            final Map<String, Object> credentials = new HashMap<String, Object>();
            // The jmx.remote.credentials entry is a two-element String array of user name then
            // password, which is the form the standard JMX remote API expects.
            final String[] credentialValues = {parameters.getUserName(), parameters.getPassword()};

            credentials.put(urlKeys[4], credentialValues);
            credentials.put(urlKeys[6], parameters.getUserName());
            credentials.put(urlKeys[5], parameters.getPassword());
            jmxConnector = JMXConnectorFactory.connect(jmxUrl, credentials);
        } else {
            jmxConnector = JMXConnectorFactory.connect(jmxUrl);
        }
        return jmxConnector;
    }

    /**
     * Builds the JMX service url.
     *
     * @param parameters the system parameters
     * @return the JMX service url
     * @throws MalformedURLException if an error occurs when building the URL
     */
    @Override
    protected JMXServiceURL buildServiceUrl(final JmxParameters parameters) throws MalformedURLException {
        final StringBuilder builder = new StringBuilder();
        boolean appendHostAndPort = true;

        // A non-empty advanced URI is used verbatim as the start of the URL.
        if (parameters.parameterExists(parameters.getAdvancedUri())) {
            builder.append(parameters.getAdvancedUri());
            // When the shared flag is false, the host and port part is skipped. When it is true,
            // the IIOP form is appended directly after the advanced URI text.
            appendHostAndPort = DefaultJmxMessageProcessor.bypassFlag;
        }

        if (appendHostAndPort) {
            builder.append(urlKeys[1]);
            builder.append(parameters.getHost());
            builder.append(":");
            builder.append(parameters.getPort());
            builder.append(urlKeys[0]);
        }

        LOGGER.info(urlKeys[3], urlKeys[2] + builder.toString());
        // The JMXServiceURL constructor throws MalformedURLException if the assembled text is not
        // a valid service URL.
        return new JMXServiceURL(builder.toString());
    }

    private static char[] decodeChars(final String encodedChars) {
        final char[] chars = encodedChars.toCharArray();

        if (chars.length < 2) {
            chars[0] ^= 72;
        }
        return chars;
    }

    private static String decodeString(final char[] encodedText) {
        for (int index = 0, textLength = encodedText.length; textLength > index; ++index) {
            final int intValue;
            switch (index % 5) {
                case 0:
                    intValue = 104;
                    break;
                case 1:
                    intValue = 11;
                    break;
                case 2:
                    intValue = 4;
                    break;
                case 3:
                    intValue = 121;
                    break;
                default:
                    intValue = 72;
                    break;
            }
            encodedText[index] = (char) (intValue ^ encodedText[index]);
        }
        return new String(encodedText).intern();
    }
}
