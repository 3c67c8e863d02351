/*
 * Passes each message to the wrapped processor. When that processor throws any Exception, it
 * increments the failed-attributes count and rethrows the same exception unchanged; Errors pass
 * through uncounted.
 */
package com.gartenix.agent.java.message_handler.agent_metrics;

import com.gartenix.agent.java.main.exceptions.AgentTaskException;
import com.gartenix.agent.java.message_handler.api.Message;
import com.gartenix.agent.java.message_handler.api.MessageProcessor;

/**
 * A decorator that simply counts the number of failed metrics
 *
 */
public class FailureCountingDecorator extends AgentMetricsDecorator {

  public FailureCountingDecorator(MessageProcessor decorated) {
    super(decorated);
  }

  @Override
  public void handleMessage(Message message) throws Exception {
    // Both catch branches do the same thing, so any Exception subtype is counted exactly once.
    try {
      decorated.handleMessage(message);
    } catch (AgentTaskException exc) {
      agentMetrics.incrementFailedAttributes();
      throw exc;
    } catch (Exception exc) {
      agentMetrics.incrementFailedAttributes();
      throw exc;
    }
  }

}
