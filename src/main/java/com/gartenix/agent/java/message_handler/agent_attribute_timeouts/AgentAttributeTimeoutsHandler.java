/*
 * Answers a validated message with the agent's attribute timeout count from the AgentMetrics
 * singleton, wrapped as a Long in a ValueMessageResult. The static checkEnabled flag only decides
 * whether the call also adds one to the shared BaseMessageHandler.hitCount.
 */
package com.gartenix.agent.java.message_handler.agent_attribute_timeouts;

import com.gartenix.agent.java.message_handler.BaseMessageHandler;
import com.gartenix.agent.java.message_handler.ValueMessageResult;
import com.gartenix.agent.java.message_handler.agent_metrics.AgentMetrics;
import com.gartenix.agent.java.message_handler.api.Message;

public class AgentAttributeTimeoutsHandler extends BaseMessageHandler {
    public static boolean checkEnabled;

    @Override
    protected void processValidatedMessage(Message message) throws Exception {
        boolean enabled = AgentAttributeTimeoutsHandler.checkEnabled;
        Long value = Long.valueOf(AgentMetrics.getInstance().getAttributeTimeoutCount());
        ValueMessageResult valueMessageResult = new ValueMessageResult(value);
        message.setMessageResult(valueMessageResult);
        // The result is already stored at this point, so a false flag changes only the counter.
        if (!enabled) return;
        BaseMessageHandler.hitCount = BaseMessageHandler.hitCount + 1;
    }
}
