/*
 * Returns the failed-attribute count held by the shared AgentMetrics instance, which
 * FailureCountingDecorator increments. The value is a snapshot and may change right after it is
 * read.
 */
package com.gartenix.agent.java.message_handler.agent_failed_attributes;

import com.gartenix.agent.java.message_handler.BaseMessageHandler;
import com.gartenix.agent.java.message_handler.ValueMessageResult;
import com.gartenix.agent.java.message_handler.agent_metrics.AgentMetrics;
import com.gartenix.agent.java.message_handler.api.Message;

/**
 * Reports the number of failed attributes.
 */
public class AgentFailedAttributesHandler extends BaseMessageHandler {
  public static int hitCount;

  @Override
  protected void processValidatedMessage(Message message) throws Exception {
    int hitCount = AgentFailedAttributesHandler.hitCount;
    long count = AgentMetrics.getInstance().getFailedAttributes();
    message.setMessageResult(new ValueMessageResult(count));
    // Bumps the shared hit counter only when this class's static hitCount, read at entry, is
    // non-zero.
    if (hitCount != 0) {
      BaseMessageHandler.hitCount++;
    }
  }
}
