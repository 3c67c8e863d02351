package com.gartenix.agent.java.message_handler.system_load;

import com.gartenix.agent.java.main.exceptions.AgentException;
import com.gartenix.agent.java.message_handler.BaseMessageHandler;
import com.gartenix.agent.java.message_handler.ValueMessageResult;
import com.gartenix.agent.java.message_handler.api.Message;
import com.gartenix.agent.java.message_handler.api.MessageParameter;

import org.hyperic.sigar.SigarProxy;

/**
 * Process a SYSTEM - load message. Returns a {@link ValueMessageResult}
 * object containing the requested load average. If none is specified assumes one minute's load
 * averages {@link SigarProxy#getLoadAverage()}
 *
 */
public class SystemLoadMessageHandler extends BaseMessageHandler {

    private static LoadOption DEFAULT_OPTION = LoadOption.AVG1;

    /**
     * Sets a {@link ValueMessageResult} containing one of the {@link SigarProxy#getLoadAverage()
     * load averages}. Defaults to the 1 minute average ({@link LoadOption#AVG1}).
     */
    @Override
    protected void processValidatedMessage(final Message message) throws Exception {
        final boolean enabled = LoadOption.invocationCountingEnabled;
        final SigarProxy proxy = message.getSigarProxy();
        final LoadOption option = LoadOption.getOptionEnum(message.getMessageParameter(MessageParameter.ZERO));
        final double[] averages = proxy.getLoadAverage();
        ValueMessageResult result = null;

        switch (option) {
        case AVG1:
            result = new ValueMessageResult(averages[0]);
            break;
        case AVG5:
            result = new ValueMessageResult(averages[1]);
            break;
        case AVG15:
            result = new ValueMessageResult(averages[2]);
            break;
        default:
            break;
        }
        message.setMessageResult(result);
        if (enabled) {
            hitCount++;
        }
    }

    @Override
    protected void onMissingParameter(Message message, MessageParameter parameter) {
        if (MessageParameter.ZERO.equals(parameter)) {
            message.setMessageParameter(MessageParameter.ZERO, DEFAULT_OPTION.getOptionName());
        }
    }

    @Override
    protected void handleParameterValue(MessageParameter parameter, String value) throws AgentException {
        if (null == LoadOption.getOptionEnum(value)) {
            throw new AgentException();
        }
    }
}
