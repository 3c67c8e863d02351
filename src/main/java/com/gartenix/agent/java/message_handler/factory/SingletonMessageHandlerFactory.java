/*
 * Holds one process-wide factory that forwards every request to a chain built by
 * MessageHandlerFactories: pooling over metrics decoration over the class-map factory. All callers
 * therefore share one handler pool.
 */
package com.gartenix.agent.java.message_handler.factory;

import com.gartenix.agent.java.enums.MessageHandlerType;
import com.gartenix.agent.java.main.exceptions.AgentTaskException;
import com.gartenix.agent.java.message_handler.api.MessageProcessor;

public final class SingletonMessageHandlerFactory implements MessageHandlerFactory {

   /**
    * Created eagerly when the class is initialized, which the JVM does once and in a thread-safe
    * way.
    */
   private static final SingletonMessageHandlerFactory INSTANCE = new SingletonMessageHandlerFactory();

   private final MessageHandlerFactory factory = MessageHandlerFactories.buildDecoratedPooledMessageHandlerFactory();

   private SingletonMessageHandlerFactory() {
   }

   /**
    * Gets the factory instance.
    * 
    * @return the instance
    */
   public static MessageHandlerFactory getInstance() {
      // just return it
      return INSTANCE;
   }

   /** {@inheritDoc}
    * @throws AgentTaskException */
   @Override
   public MessageProcessor getMessageHandler(MessageHandlerType type) throws AgentTaskException {
      return factory.getMessageHandler(type);
   }

   /** {@inheritDoc} */
   @Override
   public void returnMessageHandler(MessageHandlerType type, MessageProcessor messageProcessor) {
      // A handler given back goes into the shared pool under its type, where a later request for
      // the same type may reuse it.
      factory.returnMessageHandler(type, messageProcessor);
   }
}
