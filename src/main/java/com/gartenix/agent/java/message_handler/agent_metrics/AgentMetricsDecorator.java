/*
 * Base for processors that wrap another MessageProcessor and record results into the shared
 * AgentMetrics. Wrappers can be nested, and each one forwards to decorated, which must be non-null
 * by the time handleMessage runs.
 */
package com.gartenix.agent.java.message_handler.agent_metrics;

import com.gartenix.agent.java.message_handler.api.MessageProcessor;

/**
 * Common fields and methods for all agent metrics decorators
 *
 */
public abstract class AgentMetricsDecorator implements MessageProcessor {

  protected MessageProcessor decorated;
  protected AgentMetrics agentMetrics;

  protected AgentMetricsDecorator(MessageProcessor decorated) {
    this.agentMetrics = AgentMetrics.getInstance();
    this.decorated = decorated;
  }

}
