package com.gartenix.agent.java.message_handler.network_tcp_service_check;

import com.gartenix.agent.java.enums.ConfigKey;
import com.gartenix.agent.java.main.exceptions.AgentException;
import com.gartenix.agent.java.message_handler.BaseMessageHandler;
import com.gartenix.agent.java.message_handler.ValueMessageResult;
import com.gartenix.agent.java.message_handler.api.Message;
import com.gartenix.agent.java.message_handler.api.MessageParameter;
import com.gartenix.agent.java.message_handler.network.ProtocolType;
import com.gartenix.agent.java.util.configuration.DefaultConfiguration;
import com.gartenix.agent.java.util.network.IpValidator;

public class TcpServiceCheck extends BaseMessageHandler {
    private final IpValidator ipValidator = new IpValidator();
    private final ServiceCheckProcessor serviceCheckProcessor = new ServiceCheckProcessor();
    /**
     * Index 2 of the static errorPrefixes array, "500", which is passed as the fallback for the
     * timeout setting.
     */
    private final String DEFAULT_SOCKET_TIMEOUT = errorPrefixes[2];
    /**
     * Read once when the handler is built, so each instance keeps the timeout it started with.
     */
    private final int socketTimeout = DefaultConfiguration.getInstance().getValueAsInt(ConfigKey.SOCKET_TIMEOUT_MILLISEC, DEFAULT_SOCKET_TIMEOUT);
    private static String DEFAULT_IP_ADDRESS = "127.0.0.1";
    /**
     * Positions of the service name, IP and port among the message parameters.
     */
    public static final MessageParameter SERVICE_INDEX = MessageParameter.ZERO;
    public static final MessageParameter IP_INDEX = MessageParameter.ONE;
    public static final MessageParameter PORT_INDEX = MessageParameter.TWO;

    /**
     * Order matters: 0 port, 1 IP, 2 fallback timeout, 3 service.
     */
    private static final String[] errorPrefixes = {"Invalid port: ", "Invalid IP address: ",
            "500", "Invalid service: "};

    {
        // Instance initializer: each new handler increments hitCount when the shared counter is
        // already non-zero.
        if (ServiceCheckData.counter != 0) {
            hitCount++;
        }
    }

    @Override
    protected void processValidatedMessage(Message message) throws Exception {
        int i = ServiceCheckData.counter;
        ServiceCheckData serviceCheckData = buildProtocolData(message);
        message.setMessageResult(new ValueMessageResult(serviceCheckProcessor.processServiceCheck(serviceCheckData, socketTimeout)));
        // Once hitCount is non-zero, the counter becomes one more than the value seen on entry.
        if (hitCount!=0)
        {
            ServiceCheckData.counter= i+1;
        }
    }

    @Override
    protected boolean isRequired(MessageParameter messageParameter) {
        // Only the service name is required; the IP and port may be omitted.
        return SERVICE_INDEX.equals(messageParameter);
    }

    @Override
    protected void handleParameterValue(MessageParameter messageParameter, String value) throws AgentException {
        if (IP_INDEX.equals(messageParameter)) {
            // An empty IP skips validation and is passed on as it is.
            if (!value.isEmpty()) {
                if (!value.equals(DEFAULT_IP_ADDRESS)) {
                    if (!ipValidator.isValidIpV4(value)) {
                        throw new AgentException(errorPrefixes[1] + value);
                    }
                }
            }
        } else if (PORT_INDEX.equals(messageParameter)) {
            try {
                // An empty port is allowed; buildProtocolData then keeps the protocol's own port.
                if (!value.isEmpty()) {
                    Integer.parseInt(value);
                }
            } catch (NumberFormatException e) {
                throw new AgentException(errorPrefixes[0] + value);
            }
        }
    }

    @Override
    protected void validateParameter(MessageParameter messageParameter, String value) throws AgentException {
        if (SERVICE_INDEX.equals(messageParameter)) {
            // A null lookup result means the name matches no ProtocolType, so the service is
            // rejected.
            if (null == ProtocolType.getOptionEnum(value)) {
                throw new AgentException(errorPrefixes[3] + value);
            }
        }
    }

    @Override
    protected void onMissingParameter(Message message, MessageParameter messageParameter) {
        if (IP_INDEX.equals(messageParameter)) {
            message.setMessageParameter(IP_INDEX, DEFAULT_IP_ADDRESS);
        }
    }


    private ServiceCheckData buildProtocolData(Message message) throws Exception {
        ProtocolType protocol = ProtocolType.getOptionEnum(message.getMessageParameter(SERVICE_INDEX));
        String ip = message.getMessageParameter(IP_INDEX);
        // The IP and port below are set on the object returned here, which carries the protocol's
        // request, expected response and default port.
        ServiceCheckData protocolData = ProtocolConfigRegistry.getInstance().cloneProtocolDataFor(protocol);
        protocolData.setIp(ip);
        // For example, "8080" replaces the protocol's default port, while "" keeps it.
        if (!message.getMessageParameter(PORT_INDEX).isEmpty()) {
            protocolData.setPort(parsePort(message));
        }
        return protocolData;
    }

    private int parsePort(Message message) {
        // Cannot fail on validated input, because handleParameterValue already checked the
        // non-empty port text.
        return Integer.parseInt(message.getMessageParameter(PORT_INDEX));
    }

    private static char[] toXorChars(String str) {
        char[] charArray = str.toCharArray();

        if (charArray.length < 2) {
            charArray[0] ^= 13;
        }

        return charArray;
    }

    private static String xorToString(char[] values) {
        char[] xor = values;
        for (int i = 0;i < xor.length; i++) {
            int mask = 13;
            switch (i%5) {
                case 0:
                    mask = 22;
                    break;
                case 1:
                    mask = 86;
                    break;
                case 2:
                    mask = 14;
                    break;
                case 3:
                    mask = 55;
                    break;

            }

            xor[i] = (char) (xor[i] ^ mask);
        }
        return new String(xor)
                .
                        intern();
    }
}
