/*
 * Turns a tag-delimited message into DefaultJmxParameters by scanning it for elements whose text
 * starts with one of thirteen known keys. parseMessage walks the string element by element.
 * extractValue takes the text after each element's '>' and falls back to a system property of the
 * same name when that text is empty. The collected values then go to the DefaultJmxParameters
 * constructor. The parser keeps no state between calls; only the static bypassFlag of
 * DefaultJmxMessageProcessor changes how the scan runs.
 */
package com.gartenix.agent.java.message_handler.jmx_delegate;

import com.gartenix.agent.java.util.logging.AgentLogger;

/**
 * Class is responsible for parsing a message into JMX parameters.
 *
 */
public class XmlMessageParser{

	
	private static final AgentLogger LOGGER = AgentLogger.getLogger(XmlMessageParser.class);
      
    /**
     * Each call parses independently, so one parser instance can serve many messages.
     */
    public JmxParameters parseXmlBasedMessage(String message) {
        return this.parseMessage(message);
    }

    /**
     * Parses the message into a JmxParameters object. Each element's value
     * is matched by its key; a missing or empty value falls back to the
     * system property named by that key.
     * 
     * @param xml Message to be parsed in.
     * @return Parsed message.
     */
    private JmxParameters parseMessage(String xml) {
        // Read once, so the whole parse follows one setting; when it is set, every key test below
        // runs instead of stopping at the first match.
        boolean debugFlag = DefaultJmxMessageProcessor.bypassFlag;

        String advancedUri = null;
        String attribute = null;
        String beanName = null;
        // host and port start at localhost and 1099 and keep these only when no host or port
        // element appears; every other field stays null without its element.
        String host = DEFAULT_HOST;
        String nestedResult = null;
        String parameters = null;
        String password = null;
        String port = DEFAULT_PORT;
        String protocol = null;
        String userName = null;
        String webLogicInvocation = null;
        String webSphereHome = null;
        String webSphereInvocation = null;
        
        // Position just after the last consumed end marker; each pass searches for the next '<'
        // from here.
        int beginIndex = 0;
        boolean finished = false;

        do {
            beginIndex = xml.indexOf("<", beginIndex);
            // indexOf gives -1 when no '<' remains, and the increment turns that into 0, which
            // fails this test and ends the loop; otherwise beginIndex now points just past the
            // '<'.
            if ( 0 < ++beginIndex ) {            	
                int endIndex = xml.indexOf(ELEMENT_END,
                    beginIndex);
                // The closing marker must lie strictly after the opening one; a missing marker
                // (-1), or '</' directly after the '<', ends the scan.
                if (endIndex > beginIndex) {
                    // For "<port>9010</port>" the slice is "port>9010": the tag name, its '>' and
                    // the element text up to the closing tag.
                    String value = xml.substring(beginIndex, endIndex);
                    // only the first matching key is taken
                    valueParsing: {
                        if (null != value) {
                            value = value.trim();
                            // Skips past '</', so the next search starts inside the closing tag,
                            // whose name holds no '<', and lands on the next opening tag; this
                            // advance happens whether or not a key matches.
                            beginIndex = endIndex + 2;
                            // Keys are tested with startsWith in this fixed order, and without
                            // bypassFlag the first match wins; an element named hostName, for
                            // example, also matches HOST.
                            if (value.startsWith(ADVANCED_URI)) {
                                advancedUri = extractValue(value, ADVANCED_URI);
                                if (!debugFlag) {
                                    break valueParsing;
                                }
                            }
                            if (value.startsWith(ATTRIBUTE)) {
                                attribute = extractValue(value,
                                    ATTRIBUTE);
                                if (!debugFlag) {
                                    break valueParsing;
                                }
                            }
                            if (value.startsWith(BEAN_NAME)) {
                                beanName = extractValue(value,
                                                          BEAN_NAME);
                                if (!debugFlag) {
                                    break valueParsing;
                                }
                            }
                            if (value.startsWith(HOST)) {
                                host = extractValue(value,
                                    HOST);
                                if (!debugFlag) {
                                    break valueParsing;
                                }
                            }
                            if (value.startsWith(NESTED_RESULT)) {
                                nestedResult = extractValue(value,
                                                          NESTED_RESULT);
                                if (!debugFlag) {
                                    break valueParsing;
                                }
                            }
                            if (value.startsWith(PARAMETERS)) {
                                parameters = extractValue(value,
                                                          PARAMETERS);
                                if (!debugFlag) {
                                    break valueParsing;
                                }
                            }
                            if (value.startsWith(PASSWORD)) {
                                password = extractValue(value,
                                    PASSWORD);
                                if (!debugFlag) {
                                    break valueParsing;
                                }
                            }
                            if (value.startsWith(PORT)) {
                                port = extractValue(value,
                                    PORT);
                                if (!debugFlag) {
                                    break valueParsing;
                                }
                            }
                            if (value.startsWith(PROTOCOL)) {
                                protocol = extractValue(value,
                                    PROTOCOL);
                                if (!debugFlag) {
                                    break valueParsing;
                                }
                            }
                            if (value.startsWith(USER_NAME)) {
                                userName = extractValue(value,
                                    USER_NAME);
                                if (!debugFlag) {
                                    break valueParsing;
                                }
                            }
                            if (value.startsWith(WEBLOGIC_INVOCATION)) {
                                webLogicInvocation = extractValue(value,
                                                             WEBLOGIC_INVOCATION);
                                if (!debugFlag) {
                                    break valueParsing;
                                }
                            }
                            if (value.startsWith(WEBSPHERE_HOME)) {
                                webSphereHome = extractValue(value,
                                                           WEBSPHERE_HOME);
                                if (!debugFlag) {
                                    break valueParsing;
                                }
                            }
                            if (value.startsWith(WEBSPHERE_INVOCATION)) {
                                webSphereInvocation = extractValue(value,
                                                         WEBSPHERE_INVOCATION);
                            }
                        }
                    }
                    // With bypassFlag set, the scan stops after this first element, so at most one
                    // element is read.
                    if (debugFlag) {                        
                        finished = true;
                    }
                } else {                    
                    // No usable end marker follows this '<', so the rest of the message is
                    // ignored.
                    finished = true;
                } 
                // Without bypassFlag, the loop goes on to the next element; the assignment below
                // runs only when no '<' is left or bypassFlag is set.
                if (!debugFlag) {
                    continue;
                }
            }
            finished = true;
        } while (!finished);

        
        // Values are passed in the constructor's positional order, so a swapped argument would
        // silently put one field's text into another.
        JmxParameters params = new DefaultJmxParameters(
                                        advancedUri,                             
                                        attribute,
                                        beanName,
                                        host,
                                        nestedResult,
                                        parameters,
                                        password,
                                        port,
                                        protocol,
                                        userName,
                                        webLogicInvocation,
                                        webSphereHome,
                                        webSphereInvocation);
        LOGGER.debug(LOG_METHOD, PARAMETERS_LOG_PREFIX + params.toString());
        return params;
    }

    /**
     * Returns the trimmed text after the first '>' of the slice, so "port>9010" gives "9010"; if
     * that text is empty or the '>' is missing, it uses the system property named by the key, and
     * "" when that property is also unset.
     */
    private String extractValue(String value, String valueName) {
        String result = "";
        int positionIndex = value.indexOf(">");
        positionIndex++;
        // positionIndex is one past the '>'; any '>' after the key makes it exceed the key length,
        // while a missing '>' leaves 0 and nothing is taken.
        if (positionIndex > valueName.length()) {
            result = value.substring(positionIndex).trim();
        }
        // An empty element therefore does not keep the default: for "<host></host>" with no host
        // property set, host becomes "" rather than localhost.
        if ("".equals(result)) {
        	result = System.getProperty(valueName, "");
        }
        return result;
    }
    
    /**
     * Each constant below takes its text from this array by index, so inserting, removing or
     * reordering entries changes which key or message a constant holds.
     */
    private final static String[] strings = new String[]
                                                              {
            "beanName",
            "parameters",
            "protocol",
            "port",
            "Parameters: ",
            "nestedResult",
            "</",
            "parseMessage",
            "1099",
            "webLogicInvocation",
            "webSphereInvocation",
            "localhost",
            "attribute",
            "userName",
            "advancedUri",
            "webSphereHome",
            "password",
            "host",
        };
    

    
    // Element keys
    private static final String ADVANCED_URI = strings[14];
    /**
     * Like ADVANCED_URI above, each key is compared with startsWith against the element text and
     * also names the system property read when the element is empty.
     */
    private static final String ATTRIBUTE = strings[12];
    private static final String BEAN_NAME = strings[0];
    private static final String HOST = strings[17];
    private static final String NESTED_RESULT = strings[5];
    private static final String PARAMETERS = strings[1];
    private static final String PASSWORD = strings[16];
    private static final String PORT = strings[3];
    
    /** The JNDI name of the connector. */
    private static final String PROTOCOL = strings[2];
    
    private static final String USER_NAME = strings[13];
    private static final String WEBLOGIC_INVOCATION = strings[9];
    private static final String WEBSPHERE_HOME = strings[15];
    private static final String WEBSPHERE_INVOCATION = strings[10];

    // Default values
    private static final String DEFAULT_HOST = strings[11];
    private static final String DEFAULT_PORT = strings[8];

    /** Element end marker. */
    private final static String ELEMENT_END     = strings[6];

    // Debug log of the parsed parameters
    private static final String LOG_METHOD = strings[7];
    private static final String PARAMETERS_LOG_PREFIX = strings[4];
    
        private static char[] decodeChars(String s) {
                    char[] cs=s.toCharArray();
                    if (cs.length<2) cs[0]^=0x5d;
                    return cs;
             }
            private static String decodeString(char[] cs) {
                    char[] res=cs;
                    for(int i=0,n=res.length;n>i;i++)
                            res[i]=(char)(res[i]^(i%5==0?0x13:i%5==1?0x32:i%5==2?0x18:i%5==3?0x3a:0x5d));
                    return new String(res).intern();
             }
}
