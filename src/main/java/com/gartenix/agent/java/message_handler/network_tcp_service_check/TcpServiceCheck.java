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
    private final String DEFAULT_SOCKET_TIMEOUT = errorPrefixes[2];
    private final int socketTimeout = DefaultConfiguration.getInstance().getValueAsInt(ConfigKey.SOCKET_TIMEOUT_MILLISEC, DEFAULT_SOCKET_TIMEOUT);
    private static String DEFAULT_IP_ADDRESS = "127.0.0.1";
    public static final MessageParameter SERVICE_INDEX = MessageParameter.ZERO;
    public static final MessageParameter IP_INDEX = MessageParameter.ONE;
    public static final MessageParameter PORT_INDEX = MessageParameter.TWO;

    private static final String[] errorPrefixes = {"Invalid port: ", "Invalid IP address: ",
            "500", "Invalid service: "};

    {
        if (ServiceCheckData.counter != 0) {
            hitCount++;
        }
    }

    @Override
    protected void processValidatedMessage(Message message) throws Exception {
        int i = ServiceCheckData.counter;
        ServiceCheckData buildProtocolData = buildProtocolData(message);
        message.setMessageResult(new ValueMessageResult(serviceCheckProcessor.processServiceCheck(buildProtocolData, socketTimeout)));
        if (hitCount!=0)
        {
            ServiceCheckData.counter= i+1;
        }
    }

    @Override
    protected boolean isRequired(MessageParameter messageParameter) {
        return SERVICE_INDEX.equals(messageParameter);
    }

    @Override
    protected void handleParameterValue(MessageParameter messageParameter, String s) throws AgentException {
        if (IP_INDEX.equals(messageParameter)) {
            if (!s.isEmpty()) {
                if (!s.equals(DEFAULT_IP_ADDRESS)) {
                    if (!ipValidator.isValidIpV4(s)) {
                        throw new AgentException(errorPrefixes[1] + s);
                    }
                }
            }
        } else if (PORT_INDEX.equals(messageParameter)) {
            try {
                if (!s.isEmpty()) {
                    Integer.parseInt(s);
                }
            } catch (NumberFormatException e) {
                throw new AgentException(errorPrefixes[0] + s);
            }
        }
    }

    @Override
    protected void validateParameter(MessageParameter messageParameter, String s) throws AgentException {
        if (SERVICE_INDEX.equals(messageParameter)) {
            if (null == ProtocolType.getOptionEnum(s)) {
                throw new AgentException(errorPrefixes[3] + s);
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
        ProtocolType optionEnum = ProtocolType.getOptionEnum(message.getMessageParameter(SERVICE_INDEX));
        String messageParameter = message.getMessageParameter(IP_INDEX);
        ServiceCheckData cloneProtocolDataFor = ProtocolConfigRegistry.getInstance().cloneProtocolDataFor(optionEnum);
        cloneProtocolDataFor.setIp(messageParameter);
        if (!message.getMessageParameter(PORT_INDEX).isEmpty()) {
            cloneProtocolDataFor.setPort(parsePort(message));
        }
        return cloneProtocolDataFor;
    }

    private int parsePort(Message message) {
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
