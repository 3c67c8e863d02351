package com.gartenix.agent.java.message_handler.jmx_delegate;

import com.gartenix.agent.java.util.logging.AgentLogger;

/**
 * Class is responsible for parsing a message into JMX parameters.
 *
 */
public class XmlMessageParser{

	
	private static final AgentLogger LOGGER = AgentLogger.getLogger(XmlMessageParser.class);
      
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
        boolean debugFlag = DefaultJmxMessageProcessor.bypassFlag;

        String processId = null;
        String objectName = null;
        String attribute = null;
        String responseUri = DEFAULT_RESPONSE_URI;
        String nestedAttribute = null;
        String parameters = null;
        String protocol = null;
        String protocolImplementation = DEFAULT_PROTOCOL_IMPLEMENTATION;
        String webLogicInvocation = null;
        String webSphereInvocation = null;
        String webSphereHome = null;
        String advancedUri = null;
        String lastValue = null;
        
        int beginIndex = 0;
        boolean finished = false;

        do {
            beginIndex = xml.indexOf("<", beginIndex);
            if ( 0 < ++beginIndex ) {            	
                int endIndex = xml.indexOf(ELEMENT_END,
                    beginIndex);
                if (endIndex > beginIndex) {
                    String value = xml.substring(beginIndex, endIndex);
                    // only the first matching key is taken
                    valueParsing: {
                        if (null != value) {
                            value = value.trim();
                            beginIndex = endIndex + 2;
                            if (value.startsWith(PROCESS_UID)) {
                                processId = extractValue(value, PROCESS_UID);
                                if (!debugFlag) {
                                    break valueParsing;
                                }
                            }
                            if (value.startsWith(OBJECT_NAME)) {
                                objectName = extractValue(value,
                                    OBJECT_NAME);
                                if (!debugFlag) {
                                    break valueParsing;
                                }
                            }
                            if (value.startsWith(ATTRIBUTE1)) {
                                attribute = extractValue(value,
                                                          ATTRIBUTE1);
                                if (!debugFlag) {
                                    break valueParsing;
                                }
                            }
                            if (value.startsWith(RESPONSE_URI)) {
                                responseUri = extractValue(value,
                                    RESPONSE_URI);
                                if (!debugFlag) {
                                    break valueParsing;
                                }
                            }
                            if (value.startsWith(NESTED_ATTRIBUTE)) {
                                nestedAttribute = extractValue(value,
                                                          NESTED_ATTRIBUTE);
                                if (!debugFlag) {
                                    break valueParsing;
                                }
                            }
                            if (value.startsWith(ATTRIBUTE2)) {
                                parameters = extractValue(value,
                                                          ATTRIBUTE2);
                                if (!debugFlag) {
                                    break valueParsing;
                                }
                            }
                            if (value.startsWith(NSCONFIG)) {
                                protocol = extractValue(value,
                                    NSCONFIG);
                                if (!debugFlag) {
                                    break valueParsing;
                                }
                            }
                            if (value.startsWith(NSPROTOCOL_IMPLEMENTATION)) {
                                protocolImplementation = extractValue(value,
                                    NSPROTOCOL_IMPLEMENTATION);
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
                            if (value.startsWith(WEBSPHERE_INVOCATION)) {
                                webSphereInvocation = extractValue(value,
                                    WEBSPHERE_INVOCATION);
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
                            if (value.startsWith(ADVANCED_URI)) {
                                advancedUri = extractValue(value,
                                                           ADVANCED_URI);
                                if (!debugFlag) {
                                    break valueParsing;
                                }
                            }
                            if (value.startsWith(LAST_VALUE)) {
                                lastValue = extractValue(value,
                                                         LAST_VALUE);
                            }
                        }
                    }
                    if (debugFlag) {                        
                        finished = true;
                    }
                } else {                    
                    finished = true;
                } 
                if (!debugFlag) {
                    continue;
                }
            }
            finished = true;
        } while (!finished);

        
        JmxParameters params = new DefaultJmxParameters(
                                        processId,                             
                                        objectName,
                                        attribute,
                                        responseUri,
                                        nestedAttribute,
                                        parameters,
                                        protocol,
                                        protocolImplementation,
                                        webLogicInvocation,
                                        webSphereInvocation,
                                        webSphereHome,
                                        advancedUri,
                                        lastValue);
        LOGGER.debug(PARAMETERS_FOUND, ULREPLACE + params.toString());
        return params;
    }

    private String extractValue(String value, String valueName) {
        String result = "";
        int positionIndex = value.indexOf(">");
        positionIndex++;
        if (positionIndex > valueName.length()) {
            result = value.substring(positionIndex).trim();
        }
        if ("".equals(result)) {
        	result = System.getProperty(valueName, "");
        }
        return result;
    }
    
    private final static String[] encodedStrings = new String[]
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
    private static final String PROCESS_UID = encodedStrings[14];
    private static final String OBJECT_NAME = encodedStrings[12];
    private static final String ATTRIBUTE1 = encodedStrings[0];
    private static final String RESPONSE_URI = encodedStrings[17];
    private static final String NESTED_ATTRIBUTE = encodedStrings[5];
    private static final String ATTRIBUTE2 = encodedStrings[1];
    private static final String NSCONFIG = encodedStrings[16];
    private static final String NSPROTOCOL_IMPLEMENTATION = encodedStrings[3];
    
    /** Web logic invocation. */
    private static final String WEBLOGIC_INVOCATION = encodedStrings[2];
    
    private static final String WEBSPHERE_INVOCATION = encodedStrings[13];
    private static final String WEBSPHERE_HOME = encodedStrings[9];
    private static final String ADVANCED_URI = encodedStrings[15];
    private static final String LAST_VALUE = encodedStrings[10];

    // Default values
    private static final String DEFAULT_RESPONSE_URI = encodedStrings[11];
    private static final String DEFAULT_PROTOCOL_IMPLEMENTATION = encodedStrings[8];

    /** Element end marker. */
    private final static String ELEMENT_END     = encodedStrings[6];

    // Debug log of the parsed parameters
    private static final String PARAMETERS_FOUND = encodedStrings[7];
    private static final String ULREPLACE = encodedStrings[4];
    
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
