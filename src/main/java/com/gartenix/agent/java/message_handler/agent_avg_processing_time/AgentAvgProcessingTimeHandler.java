/*
 * Answers a validated message with the agent's average processing time from the AgentMetrics
 * singleton, wrapped as a Double in a ValueMessageResult. The static checkEnabled flag only
 * decides whether the shared BaseMessageHandler.hitCount is incremented afterwards.
 */
package com.gartenix.agent.java.message_handler.agent_avg_processing_time;

import com.gartenix.agent.java.message_handler.BaseMessageHandler;
import com.gartenix.agent.java.message_handler.ValueMessageResult;
import com.gartenix.agent.java.message_handler.agent_metrics.AgentMetrics;
import com.gartenix.agent.java.message_handler.api.Message;

public class AgentAvgProcessingTimeHandler extends BaseMessageHandler {
    public static boolean checkEnabled;

    @Override
    protected void processValidatedMessage(Message message) throws Exception {
        boolean enabled = AgentAvgProcessingTimeHandler.checkEnabled;
        Double value = Double.valueOf(AgentMetrics.getInstance().getAverageProcessingTime());
        ValueMessageResult messageResult = new ValueMessageResult(value);
        message.setMessageResult(messageResult);
        // Reached after the result is set, so returning here never leaves the message without a
        // result.
        if (!enabled) return;
        BaseMessageHandler.hitCount = BaseMessageHandler.hitCount + 1;
    }
}
