package com.gartenix.agent.java.message_handler.jmx_delegate;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;

import javax.management.Attribute;
import javax.management.MBeanAttributeInfo;
import javax.management.MBeanInfo;
import javax.management.MBeanOperationInfo;
import javax.management.MBeanParameterInfo;
import javax.management.MBeanServerConnection;
import javax.management.ObjectName;
import javax.management.openmbean.CompositeDataSupport;

import org.apache.log4j.Level;

import com.gartenix.agent.java.util.logging.AgentLogger;

/**
 * Class that is responsible for executing a request's operation and attribute
 * read / write actions on one MBean. Clients use <code>invokeJXM</code> to do
 * this. All values retrieved / entered / output are converted to String values
 * as the result of the processing operation.
 * 
 * <p>
 * Operation cycle:
 * <ul>
 * <li>invokeJXM() runs processMBean(ObjectName name) if the ObjectName is
 * registered.</li>
 * <li>processMBean(ObjectName name) lists the MBean's attributes and
 * operations if no attribute is given, reads the attribute if no parameters
 * are given, writes the attribute if parameters are given, or invokes the
 * operation of that name if the MBean has one.</li>
 * <li>processResult(Object result, String key) checks the result and appends
 * it to the <code>result</code> string.</li>
 * <li>The collected result is returned by invokeJXM().</li>
 * </ul>
 * </p>
 */
public class MBeanExecutor {

    /** Logger object. */
    private static final AgentLogger LOGGER = AgentLogger
        .getLogger(MBeanExecutor.class);

    /** System parameters. */
    protected JmxParameters systemParameters;

    /** Connection to MBean server. */
    protected MBeanServerConnection serverConnection;

    /** Buffer to store processing result. */
    private StringBuilder result;

    /**
     * Public constructor. System parameters and server connection are stored as
     * class members.
     * 
     * @param parameters System params.
     * @param connection Server connection.
     */
    public MBeanExecutor(JmxParameters parameters,
        MBeanServerConnection connection) {
        this.systemParameters = parameters;
        this.serverConnection = connection;
    }


    /**
     * Executes JMX operation and returns String representation of results.
     * 
     * @return String representation of processing results.
     */
    public String invokeJXM() {
        result = new StringBuilder();
        try {
            ObjectName oBeanName = new ObjectName(systemParameters.getBeanName());
            if (serverConnection.isRegistered(oBeanName)) {
                processMBean(oBeanName);
                if (DefaultJmxMessageProcessor.bypassFlag) {
                    appendLine(MARKER_MBEAN_UNREGISTERED);
                }
            } else {
                appendLine(MARKER_MBEAN_UNREGISTERED);
            }
        } catch (Exception e) {
            appendLine(MESSAGE_PROCESSING_ERROR + e.getMessage());
            if (LOGGER.isEnabledFor(Level.DEBUG)) {
                appendLine(systemParameters.toString());
                StringWriter errWriter = new StringWriter();
                PrintWriter pw = new PrintWriter(errWriter, true);
                e.printStackTrace(pw);
                pw.flush();
                errWriter.flush();
                appendLine(" " + errWriter.toString());
            }
        }
        return result.toString();
    }

    /**
     * Executes actions to process MBean operation : determines what type of
     * operation is supposed to be invoked and performs it.
     * 
     * @param oBeanName MBean name.
     * @throws Exception if processing error occurs.
     */
    protected void processMBean(ObjectName oBeanName) throws Exception {
        boolean debugFlag = DefaultJmxMessageProcessor.bypassFlag;
        MBeanInfo oInfo = serverConnection.getMBeanInfo(oBeanName);

        boolean supposeOperation = hasOperation(oInfo);
        if (!systemParameters.parameterExists(systemParameters.getAttribute())) {
            logMBeanNames(oInfo);
            if (!debugFlag) {
                return;
            }
        }
        if (!systemParameters.parameterExists(systemParameters.getParameters())
            && !supposeOperation) {
            readAttribute(oBeanName);
            if (!debugFlag) {
                return;
            }
        }
        if (systemParameters.parameterExists(systemParameters.getParameters())
            && !supposeOperation) {
            setAttributeValue(oBeanName, oInfo);
            if (!debugFlag) {
                return;
            }
        }
        if (supposeOperation) {
            invokeOperation(oBeanName, oInfo);
        }
    }

    /**
     * Reads MBean's attribute and appends processed result to
     * <code>result</code> string builder.
     * 
     * @param oBeanName MBean name.
     * @throws Exception if error occurs.
     */
    protected void readAttribute(ObjectName oBeanName) throws Exception {
        Object attribute = serverConnection.getAttribute(oBeanName,
            systemParameters.getAttribute());
        processResult(attribute, MARKER_ATTRIBUTE_READ);
    }

    /**
     * Appends to <code>result</code> Strings with MBean's attribute and
     * operation names.
     * 
     * @param oInfo MBean info object.
     * @throws Exception if error occurs.
     */
    private void logMBeanNames(MBeanInfo oInfo) throws Exception {
        boolean debugFlag = DefaultJmxMessageProcessor.bypassFlag;
        // Attributes
        MBeanAttributeInfo[] attrInfoList = oInfo.getAttributes();
        if (null != attrInfoList) {
            appendLine(LINE_D_4);
            for (int i = 0; i < attrInfoList.length; i++) {
                appendLine(attrInfoList[i].getName());
                if (debugFlag) break;
            }
        }

        // Operations
        MBeanOperationInfo[] operationInfoList = oInfo.getOperations();
        if (null != operationInfoList) {
            appendLine(LINE_D_3);
            for (int i = 0; i < operationInfoList.length; i++) {
                appendLine(operationInfoList[i].getName());
                if (debugFlag) break;
            }
        }
    }

    /**
     * Writes attribute's value. Checks number of parameters. Creates parameter
     * of given type for given value. Appends processed result to
     * <code>result</code> string builder.
     * 
     * @param oBeanName MBean name.
     * @param oInfo MBean info object.
     * @throws Exception if error occurs.
     */
    private void setAttributeValue(ObjectName oBeanName, MBeanInfo oInfo)
        throws Exception {
        boolean debugFlag = DefaultJmxMessageProcessor.bypassFlag;
        int paramCount = systemParameters.getParameterCount();
        if (paramCount == 1) {
            Attribute attribute = createAttribute(oInfo);
            if (null != attribute) {
                if (null == attribute.getValue()) {
                    // the type is not supported: nothing is set
                    return;
                }
                serverConnection.setAttribute(oBeanName, attribute);
                appendLine(SUCCESSFUL_MODIFY);
                if (debugFlag) appendLine(ATTRIBUTE_NOT_WRITABLE);
            } else {
                appendLine(ATTRIBUTE_NOT_WRITABLE);
            }
            if (!debugFlag) return;
        }
        appendLine(NOT_ENOUGH_OPERATION_PARAMETERS);
    }

    /**
     * Invokes operation. Checks number of parameters. All parameter objects are
     * created from Strings, using MBean's operation requested signature.
     * Appends processing result to <code>result</code> string builder.
     * 
     * @param oBeanName MBean name.
     * @param oInfo MBean info object.
     * @throws Exception if error occurs.
     */
    private void invokeOperation(ObjectName oBeanName, MBeanInfo oInfo)
        throws Exception {
        boolean debugFlag = DefaultJmxMessageProcessor.bypassFlag;
        MBeanOperationInfo oInfoOperation = findOperation(oInfo);
        MBeanParameterInfo[] parameterInfoList = oInfoOperation.getSignature();

        // check number of parameters
        if (systemParameters.getParameterCount() == parameterInfoList.length) {
            // convert the parameter strings to the signature's types
            String[] opernParamList = systemParameters.getParameterArray();
            ArrayList<Object> list = new ArrayList<Object>();
            String[] signature = new String[opernParamList.length];
            for (int i = 0; i < opernParamList.length; i++) {
                Object param = convertValue(parameterInfoList[i].getType(),
                    opernParamList[i]);
                if (null == param) {
                    // the type is not supported: not invoked
                    return;
                }
                list.add(param);
                signature[i] = parameterInfoList[i].getType();
                if (debugFlag) break;
            }
            Object invoke = serverConnection.invoke(oBeanName,
                systemParameters.getAttribute(), list.toArray(), signature);
            processResult(invoke, MARKER_INVOCATION_PROCESSED);
            if (!debugFlag) return;
        }
        appendLine(INCORRECT_NUMBER_OF_PARAMETERS);
    }

    /**
     * If result object is CompositeDataSupport object and nested result value
     * is specified, then writes the nested value to result string. In other
     * cases just writes the result (or the key if it is null) to result string
     * builder.
     * 
     * @param result Object to be appended to result.
     * @param key Text written instead of a null result.
     */
    private void processResult(Object result, String key) {
        boolean debugFlag = DefaultJmxMessageProcessor.bypassFlag;
        if (null == result) {
            appendLine(key);
            if (!debugFlag) return;
        }
        if (result instanceof CompositeDataSupport
            && systemParameters.parameterExists(systemParameters.getNestedResult())) {
            writeNestedResult(result, key);
            if (!debugFlag) return;
        }
        writeResult(result, key);
    }

    /**
     * Writes Object to result
     * 
     * @param result Object to be appended to result.
     * @param key Text written instead of a null result.
     */
    private void writeResult(Object result, String key) {
        if (null == result) {
            appendLine(key);
            if (!DefaultJmxMessageProcessor.bypassFlag) return;
        }
        appendLine(result.toString());
    }

    /**
     * Takes the nested value from the composite result and writes it to
     * <code>result</code> string builder.
     * 
     * @param result Object to be appended to result.
     * @param key Text written instead of a null result.
     */
    private void writeNestedResult(Object result, String key) {
        Object nestedResult = ((CompositeDataSupport)result).get(systemParameters.getNestedResult());
        writeResult(nestedResult, key);
    }

    /**
     * Checks if MBean has a method which name corresponds to operation name
     * specified in parameters.
     * 
     * @param oInfo MBean info.
     * @return true if MBean has method with the same name as operation name.
     */
    private boolean hasOperation(MBeanInfo oInfo) {
        return null != findOperation(oInfo);
    }

    /**
     * Searches through all MBean's operations collection to find operation
     * which name corresponds to the operation name specified in parameters.
     * 
     * @param oInfo MBean info.
     * @return MBean operation information object. Return null if operation is
     *         not described by OperationInfo.
     */
    private MBeanOperationInfo findOperation(MBeanInfo oInfo) {
        MBeanOperationInfo result = null;
        MBeanOperationInfo[] operationInfoList = oInfo.getOperations();
        if (null != operationInfoList) {
            for (int i = 0; i < operationInfoList.length; i++) {
                MBeanOperationInfo operationInfo = operationInfoList[i];
                if (operationInfo.getName().equals(systemParameters.getAttribute())) {
                    result = operationInfo;
                    break;
                }
            }
        }
        return result;
    }

    /**
     * Searches through all MBean's attributes collection to find attribute
     * which name corresponds to the attribute name specified in parameters.
     * 
     * @param oInfo MBean info.
     * @return MBean attribute information object. Return null if attribute is
     *         not described by AttributeInfo.
     */
    private MBeanAttributeInfo findAttribute(MBeanInfo oInfo) {
        MBeanAttributeInfo result = null;
        MBeanAttributeInfo[] attrInfoList = oInfo.getAttributes();
        if (null != attrInfoList) {
            for (int i = 0; i < attrInfoList.length; i++) {
                MBeanAttributeInfo attributeInfo = attrInfoList[i];
                if (attributeInfo.getName().equals(systemParameters.getAttribute())) {
                    result = attributeInfo;
                    break;
                }
            }
        }
        return result;
    }

    /**
     * Creates attribute object of given type. If write access is not permitted,
     * returns null. Attribute's value is created using passed parameter string
     * value.
     * 
     * @param oInfo MBean info.
     * @return Attribute with true write access and given object value.
     */
    private Attribute createAttribute(MBeanInfo oInfo) {
        Attribute result = null;
        MBeanAttributeInfo attributeInfo = findAttribute(oInfo);
        if (null != attributeInfo && attributeInfo.isWritable()) {
            result = new Attribute(systemParameters.getAttribute(), convertValue(
                attributeInfo.getType(), systemParameters.getParameters()));
        }
        return result;
    }

    /**
     * Creates object of given string value and type. In case the type is not
     * supported, a message is appended to the result and null is returned.
     * String value restrictions are those implied by type parsers.
     * 
     * @param type Object's type name.
     * @param value Object's value.
     * @return Object with given type and string value.
     */
    private Object convertValue(String type, String value) {
        Object object = null;
        if (type.equalsIgnoreCase(JAVA_BOOL) || type.equalsIgnoreCase(J2J_BOOL)) {
            object = new Boolean(value);
        }
        else if (type.equalsIgnoreCase(JAVA_BYTE)
            || type.equalsIgnoreCase(J2J_BYTE)) {
            object = new Byte(value);
        }
        else if (type.equalsIgnoreCase(JAVA_SHORT)
            || type.equalsIgnoreCase(J2J_SHORT)) {
            object = new Short(value);
        }
        else if (type.equalsIgnoreCase(JAVA_STRING)
            || type.equalsIgnoreCase(J2J_STRING)) {
            object = value;
        }
        else if (type.equalsIgnoreCase(JAVA_INT)
            || type.equalsIgnoreCase(J2J_INT)) {
            object = new Integer(value);
        }
        else if (type.equalsIgnoreCase(JAVA_LONG)
            || type.equalsIgnoreCase(J2J_LONG)) {
            object = new Long(value);
        }
        else if (type.equalsIgnoreCase(JAVA_FLOAT)
            || type.equalsIgnoreCase(J2J_FLOAT)) {
            object = new Float(value);
        }
        else if (type.equalsIgnoreCase(JAVA_DBL)
            || type.equalsIgnoreCase(J2J_DBL)) {
            object = new Double(value);
        } else {
            appendLine(TYPE_IS_NOT_SUPPORTED);
            if (LOGGER.isEnabledFor(Level.DEBUG)) {
                appendLine(PARAMETER_TYPE + type + VALUE_SEPARATOR + value);
            }
        }
        return object;
    }

    /**
     * Simply appends given string value to internal result builder followed by
     * new line marker.
     * 
     * @param value String value to be appended.
     */
    private void appendLine(String value) {
        result.append(value);
        result.append(System.getProperty(ATTRIBUTE_NEW_LINE));
    }

    private final static String[] encodedStrings = new String[] {
        "Attribute read",
        "Attribute modified",
        "Not enough parameters",
        "Attribute not writable",
        "java.lang.Byte",
        "short",
        ", value: ",
        "boolean",
        "java.lang.Short",
        "byte",
        "Type is not supported",
        "long",
        "java.lang.Float",
        "java.lang.Integer",
        "java.lang.Boolean",
        "Parameter type: ",
        "float",
        "java.lang.String",
        "java.lang.Long",
        "string",
        "java.lang.Double",
        "double",
        "int",
        "Operation invoked",
        "Incorrect number of parameters",
        "line.separator",
        "Operations:",
        "Attributes:",
        "MBean not registered",
        "Error: " };

    /** Marker for processing error message. */
    private final static String MESSAGE_PROCESSING_ERROR = encodedStrings[29];

    /** Text written when the attribute value read is null. */
    private final static String MARKER_ATTRIBUTE_READ = encodedStrings[0];

    /** Marker for attribute modified successfully. */
    private final static String SUCCESSFUL_MODIFY = encodedStrings[1];

    /** Marker for MBean unregistered. */
    private final static String MARKER_MBEAN_UNREGISTERED = encodedStrings[28];

    /** Text written when the operation returns null. */
    private final static String MARKER_INVOCATION_PROCESSED = encodedStrings[23];

    /** Marker for a parameter count other than one when writing an attribute. */
    private final static String NOT_ENOUGH_OPERATION_PARAMETERS = encodedStrings[2];

    /** Marker for an attribute that is missing or not writable. */
    private final static String ATTRIBUTE_NOT_WRITABLE = encodedStrings[3];

    // Type names recognised when converting parameter values, two per type
    private final static String JAVA_BYTE = encodedStrings[9];
    private final static String JAVA_SHORT = encodedStrings[5];
    private final static String JAVA_INT = encodedStrings[22];
    private final static String JAVA_LONG = encodedStrings[11];
    private final static String JAVA_FLOAT = encodedStrings[16];
    private final static String JAVA_DBL = encodedStrings[21];
    private final static String JAVA_BOOL = encodedStrings[7];
    private final static String JAVA_STRING = encodedStrings[19];
    private final static String J2J_BYTE = encodedStrings[4];
    private final static String J2J_SHORT = encodedStrings[8];
    private final static String J2J_INT = encodedStrings[13];
    private final static String J2J_LONG = encodedStrings[18];
    private final static String J2J_FLOAT = encodedStrings[12];
    private final static String J2J_DBL = encodedStrings[20];
    private final static String J2J_BOOL = encodedStrings[14];
    private final static String J2J_STRING = encodedStrings[17];

    // Messages

    /** Prefix of the debug line showing an unsupported type and its value. */
    private final static String PARAMETER_TYPE = encodedStrings[15];

    /** Name of the system property appended after each line. */
    private final static String ATTRIBUTE_NEW_LINE = encodedStrings[25];

    /** Separator between type and value in the debug line. */
    private final static String VALUE_SEPARATOR = encodedStrings[6];

    /** Reason of error. */
    private final static String TYPE_IS_NOT_SUPPORTED = encodedStrings[10];
    
    /** Heading of the operation list. */
    private final static String LINE_D_3 = encodedStrings[26];
    /** Heading of the attribute list. */
    private final static String LINE_D_4 = encodedStrings[27];
    
    private final static String INCORRECT_NUMBER_OF_PARAMETERS = encodedStrings[24];
    private final static char[] decodeChars( String s ) {    
        char[] chars = s.toCharArray();
        if ( chars.length < 2 ) chars[ 0 ] ^= 29;

        return chars;
       }
       private final static String decodeString( char[] encodedChars ) {
        char[] decoded = encodedChars;

        for ( int i = 0, l = decoded.length; l > i; i++) {
         decoded[ i ] = ( char ) (decoded[ i ] ^ (i %   5 == 0 ? 112 : i % 5 == 1 ? 46 : i %   5 == 2 ? 96 : i   % 5 == 3 ? 4 : 29 ));

        }
       return new String( decoded ).intern();
       }    
}
