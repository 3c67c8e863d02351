package com.gartenix.agent.java.message_handler.factory;

/**
 * An utility/helper class for building message handler factories. If
 * additional decorations are needed at some point for the factory they
 * should be configured in here.
 * 
 */
public final class MessageHandlerFactories {

   /**
    * Builds a pooled factory whose handlers are decorated with agent metrics.
    */
   public static MessageHandlerFactory buildDecoratedPooledMessageHandlerFactory() {
      return new PooledMessageHandlerFactory(new MetricsDecoratedFactory(new ClassMapMessageHandlerFactory()));
   }
}
