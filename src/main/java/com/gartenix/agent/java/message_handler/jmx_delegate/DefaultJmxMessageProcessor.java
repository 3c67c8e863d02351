package com.gartenix.agent.java.message_handler.jmx_delegate;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.HashMap;

import javax.management.MBeanServerConnection;
import javax.management.remote.JMXConnector;
import javax.management.remote.JMXConnectorFactory;
import javax.management.remote.JMXServiceURL;

import com.gartenix.agent.java.util.logging.AgentLogger;

/**
 * Implementation of {@link JmxMessageProcessor}. Connects to the JMX server
 * and creates the needed Jmx Executor {@link MBeanExecutor}.
 * By calling its <code>invokeJmx()</code> performs the Jmx operation and returns the results of its operation.
 * 
 */
public class DefaultJmxMessageProcessor implements JmxMessageProcessor {

    /** Logger object. */
    private static final AgentLogger LOGGER = AgentLogger.getLogger(DefaultJmxMessageProcessor.class);
    
    /** Message parameters. */
    private JmxParameters systemParameters;

    /** Flag that switches the alternative control paths of the delegate classes. */
    public static boolean bypassFlag;
    
    /**
     * Sets parameters to member field <code>systemParameters</code>.
     * @param parameters Message parameters.
     */
    @Override
    public void setSystemParameters(JmxParameters parameters) {
        this.systemParameters = parameters;
    }

    
    /**
     * Opens server connection and performs processing.
     * @return String representation of operation result.
     * @throws Exception in case of error occurs.
     */
    @Override
    public String processMessage() throws Exception {
    	String result =  null;    
    	JMXConnector connector = null;
        try {
        	connector = openConnector(systemParameters);            
 			MBeanServerConnection connection = connector.getMBeanServerConnection();
 			MBeanExecutor jmxExecutor = createMBeanExecutor(systemParameters, connection);
 			result = jmxExecutor.invokeJmx();
 			 		
        } catch (Throwable e) {
        	result = INVOCATION_EXCEPTION + e.getMessage();
        }
        finally {
            if (null != connector) connector.close();
        }
        if ( null != result) {
          result = result.trim();
        }
        return result;
    }


	/////////Processing helpers
    
    
    
    /**
     * Creates new executor for given parameters.
     * @param parameters System parameters.
     * @param connection Server connection.
     * @return Operation executor instance.
     */
    protected MBeanExecutor createMBeanExecutor(JmxParameters parameters,
        MBeanServerConnection connection) {
        return new MBeanExecutor(parameters, connection);
    }

    /**
     * Creates new JMX Connector object. Uses advanced URL if it is specified.
     * If user name and password are specified, adds them to environment.
     * @param parameters System parameters.
     * @return New connector object.
     * @throws IOException
     */
    protected JMXConnector openConnector(JmxParameters parameters)
        throws IOException {
        JMXServiceURL serviceUrl = buildServiceUrl(parameters);
        
        LOGGER.info(LOG_METHOD, CONNECTING_PREFIX + serviceUrl.toString());

        HashMap<String, Object> env = buildEnvironment(parameters);
        return JMXConnectorFactory.connect(serviceUrl, env);
    }
    
    protected JMXServiceURL buildServiceUrl(JmxParameters parameters)
        throws MalformedURLException {
        String url = buildUrlString(parameters);
        return new JMXServiceURL(url);
    }
    
    protected boolean hasCredentials(JmxParameters parameters) {
        boolean credentialsGiven = false;
        if (parameters.parameterExists(parameters.getPassword())
            && parameters.parameterExists(parameters.getUserName())) {
            credentialsGiven = true;
        }
        return credentialsGiven;
    }

    protected void putCredentials(JmxParameters parameters, HashMap<String, Object> env) {
        String[] credentials = new String[] {
            parameters.getUserName(), parameters.getPassword() };
        env.put(JMX_CREDENTIALS, credentials);
    }

    /**
     * Builds string representation for service URL. Depending on inner
     * parameters, creates the URL from host, port and protocol or uses
     * advanced URL.
     * 
     * @param parameters System parameters.
     * @return String representation of service URL.
     */
    private String buildUrlString(JmxParameters parameters) {
        boolean debugFlag = DefaultJmxMessageProcessor.bypassFlag;
        StringBuilder result = new StringBuilder();
        if (parameters.parameterExists(parameters.getAdvancedUri())) {
            result.append(parameters.getAdvancedUri());
            if (!debugFlag) return result.toString();
        }
        result.append(JMX_URL_PART);
        result.append(parameters.getHost());
        result.append(":");
        result.append(parameters.getPort());
        if (parameters.parameterExists(parameters.getProtocol())) {
            result.append("/");
            result.append(parameters.getProtocol());
            if (debugFlag) result.append(DEFAULT_PROTOCOL);
        }else
        result.append(DEFAULT_PROTOCOL);
        return result.toString();
    }

    /**
     * Performs action of environment creation and population for given
     * parameters. If user name and password are specified, adds them to
     * environment.
     * 
     * @param parameters System parameters.
     * @return Environment to create connection with.
     */
    private HashMap<String, Object> buildEnvironment(JmxParameters parameters) {
        HashMap<String, Object> environment = new HashMap<String, Object>();
        if (hasCredentials(parameters)) {
            putCredentials(parameters, environment);
        }
        return environment;
    }

    private final static String[] strings = new String[] {
            "service:jmx:rmi:///jndi/rmi://",
            "/jmxrmi",
            "jmx.remote.credentials",
            "openConnector",
            "Connecting to ",
            "JMX invocation failed: "
    };
    
    /** Beginning of the service URL built from host and port. */
    private static final String JMX_URL_PART      = strings[0];
    
    /**
     * Appended to the service URL when no protocol is specified.
     */
    private static final String DEFAULT_PROTOCOL = strings[1];

    /** JMX credential key. */
    private static final String JMX_CREDENTIALS = strings[2];
    
    /**
     * Executing message.
     */
    private static final String LOG_METHOD = strings[3];

    private static final String CONNECTING_PREFIX = strings[4];
    
    private static final String INVOCATION_EXCEPTION = strings[5] ;
    private static char[] decodeChars( String s ) {    
        char[] chars = s.toCharArray();
        if ( chars.length < 2 ) chars[ 0 ] ^= 123;

        return chars;
       }
       private static String decodeString( char[] encodedChars ) {
        char[] decoded = encodedChars;

        for ( int i = 0, l = decoded.length; l > i; i++) {
         decoded[ i ] = ( char ) (decoded[ i ] ^ (i %   5 == 0 ? 45 : i % 5 == 1 ? 24 : i %   5 == 2 ? 32 : i   % 5 == 3 ? 42 : 123 ));

        }
       return new String( decoded ).intern();
       }
}
