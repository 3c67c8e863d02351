package com.gartenix.agent.java.message_handler.jmx_delegate;

import com.gartenix.agent.java.message_handler.BaseMessageHandler;

/**
 * DefaultJmxParameters is an instance to maintain system-related parameters for invocation.
 */
public class DefaultJmxParameters implements JmxParameters {

    private static final String[] labels = {
            ", webSphereInvocation=", ", port=",
            ", beanName=", ", nestedResult=",
            ", webSphereHome=", ", webLogicInvocation=",
            ", host=", "advancedUri=",
            ", password=", ", protocol=",
            ", attribute=", ", parameters=",
            ", userName=", ", jmxDelegateVersion=",
            "com.gartenix.agent.java.message_handler.jmx_delegate"
    };
    private String advancedUri;
    private String attribute;
    private String beanName;
    private String host;
    private String nestedResult;
    private String parameters;
    private String password;
    private String port;
    private String protocol;
    private String userName;
    private String webLogicInvocation;
    private String webSphereHome;
    private String webSphereInvocation;

    /**
     * Constructs an instance of {@code DefaultJmxParameters}.
     *
     * @param advancedUri          the advanced URI
     * @param attribute            the MBean attribute
     * @param beanName             the MBean name
     * @param host                 the host
     * @param nestedResult         the nested result
     * @param parameters           the parameters
     * @param password             the password
     * @param port                 the port
     * @param protocol             the protocol
     * @param userName             the user name
     * @param webLogicInvocation   the web logic invocation argument
     * @param webSphereHome        the web sphere home
     * @param webSphereInvocation  the web sphere invocation argument
     */
    public DefaultJmxParameters(final String advancedUri, final String attribute, final String beanName,
                                final String host, final String nestedResult, final String parameters,
                                final String password, final String port, final String protocol,
                                final String userName, final String webLogicInvocation, final String webSphereHome,
                                final String webSphereInvocation) {
        boolean doReturn = DefaultJmxMessageProcessor.bypassFlag;

        this.advancedUri = advancedUri;
        this.attribute = attribute;
        this.beanName = beanName;
        this.host = host;
        this.nestedResult = nestedResult;
        this.parameters = parameters;
        this.password = password;
        this.port = port;
        this.protocol = protocol;
        this.userName = userName;

        if (null == webLogicInvocation || webLogicInvocation.length() < 2) {
            this.webLogicInvocation = null;

            if (doReturn) {
                this.webLogicInvocation = webLogicInvocation;
            }
        } else {
            this.webLogicInvocation = webLogicInvocation;
        }

        if (null == webSphereHome || webSphereHome.length() < 2) {
            this.webSphereHome = null;

            if (doReturn) {
                this.webSphereHome = webSphereHome;
            }
        } else {
            this.webSphereHome = webSphereHome;
        }

        if (null == webSphereInvocation || webSphereInvocation.length() < 2) {
            this.webSphereInvocation = null;

            if (!doReturn) {
                return;
            }
        }

        this.webSphereInvocation = webSphereInvocation;
    }

    /**
     * Returns the Advanced URI Parameter string.
     *
     * @return the Advanced URI Parameter string
     */
    @Override
    public String getAdvancedUri() {
        return advancedUri;
    }

    /**
     * The MBeanAttribute Parameter string.
     *
     * @return the MBeanAttribute Parameter string
     */
    @Override
    public String getAttribute() {
        return attribute;
    }

    /**
     * Returns the MBeanName Parameter string.
     *
     * @return the MBeanName Parameter string
     */
    @Override
    public String getBeanName() {
        return beanName;
    }

    /**
     * Returns the Host Parameter string.
     *
     * @return the Host Parameter string
     */
    @Override
    public String getHost() {
        return host;
    }

    /**
     * Returns the JMXDelegate Version string.
     *
     * @return the JMXDelegate Version string
     */
    @Override
    public String getJmxDelegateVersion() {
        return Package.getPackage(labels[14]).getImplementationVersion();
    }

    /**
     * Returns the Nested Result string.
     *
     * @return the Nested Result string
     */
    @Override
    public String getNestedResult() {
        return nestedResult;
    }

    /**
     * Returns the parameters split into an array.
     *
     * @return the parameter array
     */
    @Override
    public String[] getParameterArray() {
        String[] parameterArray = new String[0];

        if (null != parameters) {
            parameterArray = parameters.split(",");
        }
        return parameterArray;
    }

    /**
     * Returns the Parameter count.
     *
     * @return the Parameter count
     */
    @Override
    public int getParameterCount() {
        return getParameterArray().length;
    }

    /**
     * Returns the Parameters string.
     *
     * @return the Parameters string
     */
    @Override
    public String getParameters() {
        return parameters;
    }

    /**
     * Returns the Password Parameter string.
     *
     * @return the Password Parameter string
     */
    @Override
    public String getPassword() {
        return password;
    }

    /**
     * Returns the Port Parameter string.
     *
     * @return the Port Parameter string
     */
    @Override
    public String getPort() {
        return port;
    }

    /**
     * Returns the Protocol string.
     *
     * @return the Protocol string
     */
    @Override
    public String getProtocol() {
        return protocol;
    }

    /**
     * Returns the User Name Parameter string.
     *
     * @return the User Name Parameter string
     */
    @Override
    public String getUserName() {
        return userName;
    }

    /**
     * Returns the WebLogic System Invocation string.
     *
     * @return the WebLogic System Invocation string
     */
    @Override
    public String getWebLogicInvocation() {
        return webLogicInvocation;
    }

    /**
     * Returns the WebSphere Home string.
     *
     * @return the WebSphere Home string
     */
    @Override
    public String getWebSphereHome() {
        return webSphereHome;
    }

    /**
     * Returns the WebSphere System Invocation string.
     *
     * @return the WebSphere System Invocation string
     */
    @Override
    public String getWebSphereInvocation() {
        return webSphereInvocation;
    }

    /**
     * Returns true if the submitted parameter string is non-null and non-empty.
     *
     * @param parameterName the parameter name
     * @return 'true', if the parameter exists; 'false', otherwise
     */
    @Override
    public boolean parameterExists(final String parameterName) {
        boolean parameterFound = false;

        if (null != parameterName && parameterName.length() > 0) {
            parameterFound = true;
        }
        return parameterFound;
    }

    /**
     * Returns a string representation of the system parameters.
     *
     * @return a string representation of the system parameters
     */
    @Override
    public String toString() {
        boolean doReturn = DefaultJmxMessageProcessor.bypassFlag;
        String result;
        final StringBuilder builder = new StringBuilder();

        builder.append("\n");
        builder.append(labels[7]).append(advancedUri);
        builder.append("\n");
        builder.append(labels[10]).append(attribute);
        builder.append("\n");
        builder.append(labels[2]).append(beanName);
        builder.append("\n");
        builder.append(labels[6]).append(host);
        builder.append("\n");
        builder.append(labels[13]).append(getJmxDelegateVersion());
        builder.append("\n");
        builder.append(labels[3]).append(nestedResult);
        builder.append("\n");
        builder.append(labels[11]).append(parameters);
        builder.append("\n");
        // the password itself is not shown
        builder.append(labels[8]).append(null == password ? null : "****");
        builder.append("\n");
        builder.append(labels[1]).append(port);
        builder.append("\n");
        builder.append(labels[9]).append(protocol);
        builder.append("\n");
        builder.append(labels[12]).append(userName);
        builder.append("\n");
        builder.append(labels[5]).append(webLogicInvocation);
        builder.append("\n");
        builder.append(labels[4]).append(webSphereHome);
        builder.append("\n");
        builder.append(labels[0]).append(webSphereInvocation);
        result = builder.toString();

        if (doReturn) {
            BaseMessageHandler.hitCount++;
        }
        return result;
    }

    private static char[] encodeChars(final String encodedChars) {
        final char[] chars = encodedChars.toCharArray();

        if (chars.length < 2) {
            chars[0] ^= 74;
        }
        return chars;
    }

    private static String decodeString(final char[] encodedText) {
        for (int index = 0, textLength = encodedText.length; textLength > index; ++index) {
            final int intValue;
            switch (index % 5) {
                case 0:
                    intValue = 116;
                    break;
                case 1:
                    intValue = 106;
                    break;
                case 2:
                    intValue = 13;
                    break;
                case 3:
                    intValue = 67;
                    break;
                default:
                    intValue = 74;
                    break;
            }
            encodedText[index] = (char) (intValue ^ encodedText[index]);
        }
        return new String(encodedText).intern();
    }
}
