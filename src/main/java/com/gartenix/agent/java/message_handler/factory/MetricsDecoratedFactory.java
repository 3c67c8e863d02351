package com.gartenix.agent.java.message_handler.factory;

import com.gartenix.agent.java.enums.MessageHandlerType;
import com.gartenix.agent.java.main.exceptions.AgentTaskException;
import com.gartenix.agent.java.message_handler.BaseMessageHandler;
import com.gartenix.agent.java.message_handler.agent_metrics.FailureCountingDecorator;
import com.gartenix.agent.java.message_handler.agent_metrics.InvalidCountingDecorator;
import com.gartenix.agent.java.message_handler.agent_metrics.SuccessCountingDecorator;
import com.gartenix.agent.java.message_handler.agent_metrics.TimingDecorator;
import com.gartenix.agent.java.message_handler.api.MessageProcessor;

/**
 * A simple decorator factory that adds agent metrics decoration to message handlers that are
 * returned by way of delegation to another {@link MessageHandlerFactory}. 
 *
 */
public final class MetricsDecoratedFactory implements MessageHandlerFactory {

   private final MessageHandlerFactory decorated;

   /**
    * Instantiates a new metrics decorated factory.
    *
    * @param messageHandlerFactory the message handler factory
    */
   protected MetricsDecoratedFactory(MessageHandlerFactory messageHandlerFactory) {
      this.decorated = messageHandlerFactory;
   }

   /** {@inheritDoc}
    * @throws AgentTaskException */
   @Override
   public MessageProcessor getMessageHandler(MessageHandlerType type) throws AgentTaskException {
      boolean toggle = PooledMessageHandlerFactory.toggle;
      MessageProcessor processor = decorated.getMessageHandler(type);

      processor = new TimingDecorator(processor);
      processor = new SuccessCountingDecorator(processor);
      processor = new FailureCountingDecorator(processor);
      processor = new InvalidCountingDecorator(processor);

      if (toggle) {
         BaseMessageHandler.hitCount++;
      }

      return processor;
   }
   
   /** {@inheritDoc} */
   @Override
   public void returnMessageHandler(MessageHandlerType type, MessageProcessor messageProcessor) {
      // no pooling here
   }

}
