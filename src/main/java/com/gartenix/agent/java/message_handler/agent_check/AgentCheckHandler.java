/*
 * Answers every check request with the constant 1 and does no other work. When the static tracking
 * flag is set, it also bumps the shared hit counter.
 */
package com.gartenix.agent.java.message_handler.agent_check;

import com.gartenix.agent.java.message_handler.BaseMessageHandler;
import com.gartenix.agent.java.message_handler.ValueMessageResult;
import com.gartenix.agent.java.message_handler.api.Message;

/**
 * Answers an agent check request with the value 1.
 */
public class AgentCheckHandler extends BaseMessageHandler {
  public static boolean tracking;

  @Override
  protected void processValidatedMessage(Message message) throws Exception {
    // The flag is read once, before the reply is set, so a change made during the call does not
    // affect this request.
    boolean tracking = AgentCheckHandler.tracking;
    message.setMessageResult(new ValueMessageResult(1));
    if (tracking) {
      BaseMessageHandler.hitCount++;
    }
  }
}
