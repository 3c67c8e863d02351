/*
 * Answers whether store-and-forward is enabled by reading the immediate-mode setting from the
 * shared configuration. Immediate mode on means store-and-forward off, and the reverse. The answer
 * is sent as the string "0" or "1".
 */
package com.gartenix.agent.java.message_handler.agent_store_and_fwd;

import com.gartenix.agent.java.enums.ConfigKey;
import com.gartenix.agent.java.message_handler.BaseMessageHandler;
import com.gartenix.agent.java.message_handler.ValueMessageResult;
import com.gartenix.agent.java.message_handler.api.Message;
import com.gartenix.agent.java.util.configuration.DefaultConfiguration;

/**
 * Reports whether store-and-forward is enabled.
 */
public class StoreAndForwardHandler extends BaseMessageHandler {

  /**
   * Matched against the configured value as an exact string. IMMEDIATE_MODE_ENABLED and
   * STORE_AND_FORWARD_ENABLED_RESULT share the text "1" but mean different things.
   */
  public static final String IMMEDIATE_MODE_ENABLED = "1";
  public static final String STORE_AND_FORWARD_DISABLED_RESULT = "0";
  public static final String STORE_AND_FORWARD_ENABLED_RESULT = "1";
  public static boolean tracking;

  @Override
  protected void processValidatedMessage(Message message) throws Exception {
    boolean tracking = StoreAndForwardHandler.tracking;

    DefaultConfiguration config = DefaultConfiguration.getInstance();
    String immediateModeFlag = config.getValueAsString(ConfigKey.AGENT_IMMEDIATE_MODE);
    String result;
    // A null setting throws here. Any value other than exactly "1", such as "0" or "true", takes
    // the else branch and reports enabled.
    if (immediateModeFlag.equals(IMMEDIATE_MODE_ENABLED)) {
      result = STORE_AND_FORWARD_DISABLED_RESULT;
      // When the static tracking flag is set, the reply is switched to "1" and the shared hit
      // counter is bumped.
      if (tracking) {
        BaseMessageHandler.hitCount++;
        result = STORE_AND_FORWARD_ENABLED_RESULT;
      }
    } else {
      result = STORE_AND_FORWARD_ENABLED_RESULT;
    }
    message.setMessageResult(new ValueMessageResult(result));
  }
}
