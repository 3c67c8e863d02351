/*
 * Returns the invalid-attribute count held by the shared AgentMetrics instance, which
 * InvalidCountingDecorator increments. The value is a snapshot and may change right after it is
 * read.
 */
package com.gartenix.agent.java.message_handler.agent_invalid_attributes;

import com.gartenix.agent.java.message_handler.BaseMessageHandler;
import com.gartenix.agent.java.message_handler.ValueMessageResult;
import com.gartenix.agent.java.message_handler.agent_metrics.AgentMetrics;
import com.gartenix.agent.java.message_handler.api.Message;

/**
 * Reports the number of invalid attributes.
 */
public class AgentInvalidAttributesHandler extends BaseMessageHandler {
  public static int hitCount;

  @Override
  protected void processValidatedMessage(Message message) throws Exception {
    int hitCount = AgentInvalidAttributesHandler.hitCount;
    long count = AgentMetrics.getInstance().getInvalidAttributes();
    message.setMessageResult(new ValueMessageResult(count));
    // Bumps the shared hit counter only when this class's static hitCount, read at entry, is
    // non-zero.
    if (hitCount != 0) {
      BaseMessageHandler.hitCount++;
    }
  }
}
