/*
 * Handles delegate messages by accepting only "jmx" as the value of parameter ZERO, then making
 * parameter ONE the message payload and passing the message on to the processing inherited from
 * JmxDelegateHandler. The validation and required-parameter hooks decide which parameters must be
 * present and what they may hold, while processValidatedMessage rewrites the payload and
 * delegates.
 */
package com.gartenix.agent.java.message_handler.delegate;

import com.gartenix.agent.java.main.exceptions.AgentException;
import com.gartenix.agent.java.message_handler.BaseMessageHandler;
import com.gartenix.agent.java.message_handler.api.Message;
import com.gartenix.agent.java.message_handler.api.MessageParameter;
import com.gartenix.agent.java.message_handler.jmx_delegate.JmxDelegateHandler;

/**
 * The Class DelegateMessageHandler.
 */
public class DelegateMessageHandler extends JmxDelegateHandler {

   public static int invocationCount;

   /**
    * Index 0 is the only value accepted for parameter ZERO; index 1 is the start of the error
    * message that names the rejected value.
    */
   private static final String[] stringTable = new String[] { "jmx",
         "Unknown delegate: " };

   /**
    * {@inheritDoc}
    * 
    * @throws Exception
    */
   @Override
   protected void processValidatedMessage(final Message msg) throws Exception {
      // The counter is read on entry, so hitCount goes up after delegation only when
      // invocationCount was nonzero before this call.
      int count = invocationCount;
      // The payload is set before delegating so the inherited processing works with parameter ONE
      // as its payload.
      msg.setMessagePayload(msg.getMessageParameter(MessageParameter.ONE));
      super.processValidatedMessage(msg);

      if (count != 0) {
         BaseMessageHandler.hitCount++;
      }
   }

   /**
    * {@inheritDoc}.
    */
   @Override
   protected void validateParameter(final MessageParameter parameter, final String value) throws AgentException {
      // Only parameter ZERO is checked, and any value for other parameters passes. The match is
      // case-sensitive, so "JMX" is rejected with "Unknown delegate: JMX".
      if (MessageParameter.ZERO.equals(parameter)) {
         if (!value.equals(stringTable[0])) {
            throw new AgentException(stringTable[1] + value);
         }
      }
   }

   /**
    * {@inheritDoc}.
    */
   @Override
   protected boolean isRequired(final MessageParameter parameter) {
      int count = invocationCount;
      // This follows the enum's declaration order: ONE and every constant declared before it, ZERO
      // included, are required, and constants declared after ONE are optional.
      boolean required = (parameter.compareTo(MessageParameter.ONE) <= 0);
      
      // invocationCount grows by one per call only while hitCount is nonzero.
      if (BaseMessageHandler.hitCount != 0) {
         invocationCount = ++count;
      }
      return required;
   }

   private static char[] toXorChars(final String input) {
      char[] chars = input.toCharArray();

      if (chars.length < 2) {
         chars[0] = (char) (chars[0] ^ 13);
      }
      return chars;
   }

   private static String xorToString(final char[] input) {
      for (int i = 0, n = input.length; i < n; i++) {

         int xorKey = 13;

         switch (i % 5) {
         case 0:
            xorKey = 65;
            break;
         case 1:
            xorKey = 13;
            break;
         case 2:
            xorKey = 71;
            break;
         case 3:
            xorKey = 115;
            break;
         }

         input[i] = (char) (input[i] ^ xorKey);
      }
      return new String(input).intern();
   }
}
