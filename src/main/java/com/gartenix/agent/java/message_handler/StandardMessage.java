/*
 * Carries a single request through handling. It keeps the raw text, a prefix and payload set
 * later, a parameter map, an optional SigarProxy, active-check data, and the result the handler
 * attaches. Every MessageParameter key is seeded with an empty string, so a lookup returns ""
 * rather than null until some code explicitly stores null. The parameter map is the same live
 * object that getMessageParameters hands out.
 */
package com.gartenix.agent.java.message_handler;

import java.util.HashMap;
import java.util.Map;

import org.hyperic.sigar.SigarProxy;

import com.gartenix.agent.java.main.active_check.ActiveCheck;
import com.gartenix.agent.java.message_handler.api.Message;
import com.gartenix.agent.java.message_handler.api.MessageParameter;

public class StandardMessage implements Message {

   /**
    * Seeding with "" lets the base handler treat an unset parameter as present but empty.
    */
   public static final String DEFAULT_PARAMETER = "";

   private SigarProxy sigarProxy;
   private final String entireMessage;
   private String messagePrefix;
   private String messagePayload;
   private MessageResult messageResult;
   private ActiveCheck activeCheckData;
   private final Map<MessageParameter, String> messageParameters;

   public StandardMessage(final String message) {
      // Without a SigarProxy, getSigarProxy returns null until setSigarProxy is called.
      this(message, null);
   }

   public StandardMessage(final String message, final SigarProxy sigarProxy) {
      this.sigarProxy = sigarProxy;
      this.entireMessage = message;
      this.messagePrefix = null;
      this.messagePayload = null;
      this.messageResult = null;
      this.activeCheckData = null;
      this.messageParameters = new HashMap<MessageParameter, String>();

      // Every constant gets a key up front, so the map's size always equals the number of
      // MessageParameter constants unless a caller removes entries through the returned map.
      final MessageParameter[] values = MessageParameter.values();
      for (MessageParameter messageParameter : values) {
         messageParameters.put(messageParameter, DEFAULT_PARAMETER);
      }
   }

   @Override
   public String getEntireMessage() {
      return entireMessage;
   }

   @Override
   public Map<MessageParameter, String> getMessageParameters() {
      // This returns the live map, so any change a caller makes through it alters this message's
      // parameters.
      return messageParameters;
   }

   @Override
   public String getMessageParameter(final MessageParameter messageParameter) {
      return messageParameters.get(messageParameter);
   }

   @Override
   public void setMessageParameter(final MessageParameter messageParameter, final String value) {
      // Storing null here makes getMessageParameter return null for that key.
      messageParameters.put(messageParameter, value);
   }

   @Override
   public String getMessagePayload() {
      return messagePayload;
   }

   @Override
   public void setMessagePayload(final String messagePayload) {
      this.messagePayload = messagePayload;
   }

   @Override
   public String getMessagePrefix() {
      return messagePrefix;
   }

   @Override
   public void setMessagePrefix(final String messagePrefix) {
      this.messagePrefix = messagePrefix;
   }

   @Override
   public SigarProxy getSigarProxy() {
      return sigarProxy;
   }

   @Override
   public void setSigarProxy(final SigarProxy sigarProxy) {
      this.sigarProxy = sigarProxy;
   }

   @Override
   public MessageResult getMessageResult() {
      return messageResult;
   }

   @Override
   public void setMessageResult(final MessageResult messageResult) {
      this.messageResult = messageResult;
   }

   @Override
   public ActiveCheck getActiveCheckData() {
      return activeCheckData;
   }

   @Override
   public void setActiveCheckData(final ActiveCheck activeCheckData) {
      this.activeCheckData = activeCheckData;
   }

   @Override
   public String getMessageResultString() {
      // The result is "" unless the result is a ValueMessageResult. Reading it through this method
      // also clears that result's hasMoreResults flag.
      String res = "";
      if (messageResult instanceof ValueMessageResult) {
         res = ((ValueMessageResult) messageResult).getMessageResult();
      }
      return res;
   }
}
