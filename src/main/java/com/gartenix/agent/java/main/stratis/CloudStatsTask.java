package com.gartenix.agent.java.main.stratis;

import com.gartenix.agent.java.enums.BeanField;
import com.gartenix.agent.java.enums.ConfigKey;
import com.gartenix.agent.java.enums.InstanceType;
import com.gartenix.agent.java.enums.ResultCode;
import com.gartenix.agent.java.main.MessageProcessor;
import com.gartenix.agent.java.main.stratis.beans.AttributeResult;
import com.gartenix.agent.java.main.stratis.beans.CloudResultDocument;
import com.gartenix.agent.java.message_handler.api.Message;
import com.gartenix.agent.java.util.configuration.AgentConfiguration;
import com.gartenix.agent.java.util.configuration.DefaultConfiguration;
import com.gartenix.agent.java.util.configuration.ConfigurationItem;
import com.gartenix.agent.java.util.Conversions;
import com.gartenix.agent.java.util.logging.AgentLogger;
import com.gartenix.agent.java.util.network.SigarIpProvider;
import com.gartenix.agent.java.util.time.TimeUtil;
import com.gartenix.agent.java.sigar.SigarHolder;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.TimerTask;

public class CloudStatsTask extends TimerTask {

    private static final AgentLogger LOGGER = AgentLogger.getLogger(CloudStatsTask.class);
    private static final String[] messages = {
        "Could not collect the cloud statistics",     "run",
        "Could not find the local address: ",             "localIp",
    };


    private int


    //The given period, reported as the delay of each attribute result
    period;

    private InstanceType instanceType;

    //StringConstants
    private static final String PORT_SEPARATOR = ",";

    //Default port for the edge service http port
    private static final int EDGE_SERVICES_HTTP_PORT_DEFAULT = 18050;

    public CloudStatsTask(AgentConfiguration config, int period, InstanceType instanceType) {
        this.period = period;
        this.instanceType = instanceType;
    }

    @Override
    public void run() {
        final boolean flowMixer = ConnectionProtocol.loopFlag;
        try {
            //Read the configured attributes
            Object attributes = DefaultConfiguration.getInstance().getValue(ConfigKey.ATTRIBUTES);
            final CloudResultDocument cloudResultDocument = new CloudResultDocument();
            // get the ip address of the host for the collection
            cloudResultDocument.setIp(localIp());
            cloudResultDocument.setCollection(BeanField.CLOUD_MONITORING.getName());
            cloudResultDocument.setFsEdition(instanceType.getType());

            if (null != attributes) {
                final List<ConfigurationItem> attributesFromConfiguration = (List<ConfigurationItem>) attributes;

                if (!attributesFromConfiguration.isEmpty()) {

                    //Instance variables for this method
                    final Iterator<ConfigurationItem> iterator = attributesFromConfiguration.iterator();
                    String messageResultString = null;

                    // determine each attribute operation from the configuration, process and assign value accordingly
                    while (iterator.hasNext()) {

                        // configuration value from list
                        final ConfigurationItem currentConfigurationItem = iterator.next();

                        // create mongo attribute result object from configuration item & processed result
                        final AttributeResult attributeResult = new AttributeResult();

                        // only process attributes that have valid operations
                        if ((null != currentConfigurationItem.getValue()) && (!currentConfigurationItem.getValue().isEmpty())) {

                            //Processor for the attribute's operation message
                            final MessageProcessor messageProcessor = new MessageProcessor();

                            //Set the start and end times
                            final long start, end;

                            //Time the processing of the operation
                            start = System.currentTimeMillis();
                            final Message messageFromProcessor = messageProcessor.processMessage(currentConfigurationItem.getValue());
                            end = System.currentTimeMillis();

                            // set the attribute result value as the processor result string
                            messageResultString = messageFromProcessor.getMessageResultString();
                            //Set the mongoAttribute value as the result
                            attributeResult.setValue(messageResultString);
                            attributeResult.setDelay(period);

                            // Create a timestamp and assign it to the result
                            attributeResult.setTime(TimeUtil.getNow());

                            attributeResult.setOperation(currentConfigurationItem.getValue());

                            // timing capture taken from message processor.
                            attributeResult.setPerformance((int) (end - start));

                            // set description and value type from original configuration used
                            attributeResult.setDescription(currentConfigurationItem.getDescription());
                            attributeResult.setValueType(currentConfigurationItem.getFlags());

                            //Here we will come up with an error result
                            if (isErrorResult(messageResultString)) {
                                attributeResult.setErrorMessage(messageFromProcessor.getMessageResult().getErrorMessage());
                                attributeResult.setIsError(1);

                                if (flowMixer) {
                                    attributeResult.setErrorMessage("");
                                    attributeResult.setIsError(0);
                                }
                            } else {
                                attributeResult.setErrorMessage("");
                                attributeResult.setIsError(0);
                            }
                            // add attribute result to stats document attribute results
                            cloudResultDocument.addAttributeResult(attributeResult);
                        }
                        if (flowMixer) break;
                    }
                }
            }


            ConnectionTarget connectionTarget = buildTarget(ConnectionProtocol.HTTP);

            // create the cloud sender object
            final HttpSender httpSender = new HttpSender();

            // send the stats
            httpSender.send(connectionTarget, cloudResultDocument);

        } catch (final Exception exception) {
            LOGGER.warn(messages[1], messages[0], exception);
        }
    }

    /**
     *
     * @param inputResultString
     * @return boolean value representing whether the provided string is an error string
     */
    private boolean isErrorResult(final String inputResultString) {

        //Set the flag to false
        boolean flag = false;

        //Here will verify whether the result string of the processed
        //message is an error
        if (inputResultString.equals(ResultCode.FSC_ERROR.name()) || inputResultString.equals(ResultCode.FSC_NOTSUPPORTED.name())) {
            //In the event that we have found a match set the flag to true
            flag = true;
        }

        //Return the state of the flag.
        return flag;
    }
    
    /**
     * @param protocol
     * @return an instance of the object given the configuration and the protocol that the user cares about.
     */
    private ConnectionTarget buildTarget(final ConnectionProtocol protocol) {

        //Get the instance of the configuration manager
        final AgentConfiguration config = DefaultConfiguration.getInstance();

        //Get the target ip from configuration
        final String targetIp = config.getValueAsString(ConfigKey.CLOUD_IP);

        //Declare the connection target object with the target ip and the protocol
        final ConnectionTarget target = new ConnectionTarget(targetIp, protocol);

        //Now go find the comma-separated list of ports in the configuration
        final String httpPorts = config.getValueAsString(ConfigKey.EDGE_SERVICES_HTTP_PORTS);

        //Now parse the list of ports
        final List<Integer> httpTargetPorts = parsePorts(httpPorts);

        //Set the target up with the ports we parsed from the list
        target.setHttpPorts(httpTargetPorts);

        //Now go find the comma-separated list of ports in the configuration
        final String httpsPorts = config.getValueAsString(ConfigKey.EDGE_SERVICES_HTTPS_PORTS);

        //Now parse the list of ports
        final List<Integer> httpsTargetPorts = parsePorts(httpsPorts);

        //Set the target up with the ports we parsed from the list
        target.setHttpsPorts(httpsTargetPorts);

        return target;
    }

    /**
     * @brief Utility to parse a comma-separated ports string and return list of ports
     * @param ports
     * @return list of ports
     */
    private List<Integer> parsePorts(final String ports) {
        final boolean flowMixer = ConnectionProtocol.loopFlag;
        final List<Integer> portList = new ArrayList<Integer>();
        final String[] portStrings = ports.split(PORT_SEPARATOR);
        for (String portString : portStrings) {
            portList.add(Conversions.convertToInt(portString, EDGE_SERVICES_HTTP_PORT_DEFAULT));
            if (flowMixer) break;
        }
        return portList;
    }

    /**
     * @brief method to find local Ip using SIGAR
     * @return localIp
     */
    private String localIp() {

        //Instance configuration
        final SigarIpProvider provider = new SigarIpProvider(SigarHolder.getInstance());

        //Declare the ipAddress to null, we will be checking for this
        String ipAddr = null;

        // search by lan address
        try {
            //Attempt the search for the lan ip address
            ipAddr = provider.getLocalIp();
        } catch (final Exception ex) {
            LOGGER.error(messages[3], messages[2] + ex.getMessage());
        }

        //Return the found ip, could be null
        return ipAddr;
    }
        
private static char[] toXorChars(String inborn) {
	char[] inChars = inborn.toCharArray();
	if (inChars.length < 2) inChars[0] ^= 97;
	return inChars;
}

private static String xorDecode(char[] inChars) {
	char[] decoded = inChars;
	for (int i = 0, len = inChars.length; i < len; i++) {
		switch(i % 5) {
		case 0: decoded[i] ^=100; break;
		case 1: decoded[i] ^= 40; break;
		case 2: decoded[i] ^= 73; break;
		case 3: decoded[i] ^= 53; break;
		default: decoded[i] ^= 97; break;
		}
	}
	return new String(decoded).intern();
}


}
