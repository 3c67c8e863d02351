/*
 * Measures how long the wrapped processor takes for each message and adds that duration to the
 * shared processing-time total and count, even when the processor throws.
 */
package com.gartenix.agent.java.message_handler.agent_metrics;

import com.gartenix.agent.java.message_handler.BaseMessageHandler;
import com.gartenix.agent.java.message_handler.api.Message;
import com.gartenix.agent.java.message_handler.api.MessageProcessor;
import com.gartenix.agent.java.util.time.TimeUtil;

/**
 * A decorator that records the processing time of a single metric
 *
 */
public class TimingDecorator extends AgentMetricsDecorator {

  public TimingDecorator(MessageProcessor decorated) {
    super(decorated);
  }

  @Override
  public void handleMessage(Message message) throws Exception {
    int hitCount = AgentMetrics.hitCount;
    int start = TimeUtil.getNow();
    try {
      decorated.handleMessage(message);
    } finally {
      int stop = TimeUtil.getNow();
      // Example: readings of 100 and 103 give a duration of 3.0.
      double duration = stop - start;
      agentMetrics.updateProcessingTime(duration);
    }
    // Only when the shared hit counter is non-zero does AgentMetrics.hitCount become the value
    // read at entry plus one.
    if (BaseMessageHandler.hitCount != 0) {
      AgentMetrics.hitCount = ++hitCount;
    }
  }

}
