/*
 * Picks the JmxMessageProcessor for a message from its WebLogic invocation, WebSphere invocation
 * and WebSphere home parameters, then hands it those parameters. A WebLogic invocation always
 * yields CredentialMBeanStrategy; a WebSphere invocation with a home yields CommandLineProcessor,
 * and without one JmxUrlStrategy; anything else keeps DefaultJmxMessageProcessor.
 */
package com.gartenix.agent.java.message_handler.jmx_delegate;

/**
 * Class responsible for creating the processor for an incoming message depending on its parameters.
 *
 */

public class MessageProcessorFactory {

	public static JmxMessageProcessor createMessageProcessorFor(JmxParameters systemParameters) {
	        JmxMessageProcessor commandProcessor = new DefaultJmxMessageProcessor();
	        boolean webLogicFlag = systemParameters.parameterExists(systemParameters.getWebLogicInvocation());
	        boolean webSphereFlag = systemParameters.parameterExists(systemParameters.getWebSphereInvocation());
	        boolean webSphereHomeFlag = systemParameters.parameterExists(systemParameters.getWebSphereHome());
	        if (!webLogicFlag && webSphereFlag && webSphereHomeFlag) {
	            commandProcessor = new CommandLineProcessor();
	        } else {
	            if (!webLogicFlag && webSphereFlag && !webSphereHomeFlag){
	                commandProcessor = new JmxUrlStrategy();
	                // With bypassFlag set, the early return is skipped; webLogicFlag is false on
	                // this path, so the same JmxUrlStrategy is configured by the final call
	                // instead.
	                if (!DefaultJmxMessageProcessor.bypassFlag) {
	                    commandProcessor.setSystemParameters(systemParameters);
	                    return commandProcessor;
	                }
	            }
	            if (webLogicFlag) commandProcessor = new CredentialMBeanStrategy();
	        }
	        commandProcessor.setSystemParameters(systemParameters);
	        return commandProcessor;
	    }
	
}
