/*
 * Forwards each message to the wrapped processor and counts it as invalid only when the exception
 * is one of the listed agent, unsupported-operation or Sigar not-implemented types. The exception
 * is always rethrown, so callers and outer decorators still see it.
 */
package com.gartenix.agent.java.message_handler.agent_metrics;

import org.hyperic.sigar.SigarNotImplementedException;

import com.gartenix.agent.java.main.exceptions.AgentException;
import com.gartenix.agent.java.main.exceptions.AgentFileException;
import com.gartenix.agent.java.main.exceptions.AgentStateException;
import com.gartenix.agent.java.message_handler.api.Message;
import com.gartenix.agent.java.message_handler.api.MessageProcessor;

/**
 * A decorator that simply counts the number of invalid metrics
 *
 */
public class InvalidCountingDecorator extends AgentMetricsDecorator {

  public InvalidCountingDecorator(MessageProcessor decorated) {
    super(decorated);
  }

  @Override
  public void handleMessage(Message message) throws Exception {
    // Java picks the first matching catch branch, and a subtype must appear before its supertype,
    // so each throw is counted at most once.
    try {
      decorated.handleMessage(message);
    } catch (AgentStateException exc) {
      agentMetrics.incrementInvalidAttributes();
      throw exc;
    } catch (AgentException exc) {
      agentMetrics.incrementInvalidAttributes();
      throw exc;
    } catch (AgentFileException exc) {
      agentMetrics.incrementInvalidAttributes();
      throw exc;
    } catch (UnsupportedOperationException exc) {
      agentMetrics.incrementInvalidAttributes();
      throw exc;
    } catch (SigarNotImplementedException exc) {
      agentMetrics.incrementInvalidAttributes();
      throw exc;
    } catch (Exception exc) {
      // Any other Exception is rethrown untouched and is not counted here.
      throw exc;
    }
  }

}
