/*
 * Counts a message as successful only after the wrapped processor returns normally. If the
 * processor throws, the increment is skipped and the exception propagates unchanged.
 */
package com.gartenix.agent.java.message_handler.agent_metrics;

import com.gartenix.agent.java.message_handler.api.Message;
import com.gartenix.agent.java.message_handler.api.MessageProcessor;

/**
 * A decorator that simply counts the number of successful metrics
 *
 */
public class SuccessCountingDecorator extends AgentMetricsDecorator {

  public SuccessCountingDecorator(MessageProcessor decorated) {
    super(decorated);
  }

  @Override
  public void handleMessage(Message message) throws Exception {
    decorated.handleMessage(message);
    agentMetrics.incrementSuccessfulAttributes();
  }

}
