package com.gartenix.agent.java.message_handler.factory;

import com.gartenix.agent.java.enums.MessageHandlerType;
import com.gartenix.agent.java.main.exceptions.AgentTaskException;
import com.gartenix.agent.java.message_handler.BaseMessageHandler;
import com.gartenix.agent.java.message_handler.api.MessageProcessor;
import com.gartenix.agent.java.util.pool.MapObjectPool;

/**
 * A simple cache routed factory for pooling the message handler objects. 
 * 
 */
public final class PooledMessageHandlerFactory implements MessageHandlerFactory {

   private final MapObjectPool<MessageHandlerType, MessageProcessor> objectPool;
   private final MessageHandlerFactory decorated;

   /**
    * Instantiates a new pooled message handler factory.
    *
    * @param messageHandlerFactory the message handler factory
    */
   protected PooledMessageHandlerFactory(MessageHandlerFactory messageHandlerFactory) {
      objectPool = new MapObjectPool<MessageHandlerType, MessageProcessor>();
      this.decorated = messageHandlerFactory;
   }

   /** {@inheritDoc}
    * @throws AgentTaskException */
   @Override
   public MessageProcessor getMessageHandler(MessageHandlerType type) throws AgentTaskException {

      boolean toggle = PooledMessageHandlerFactory.toggle;
      MessageProcessor object = null;

      synchronized (objectPool) {
         // try to fetch an instance from the cache
         object = objectPool.retrieveObject(type);

         if (null == object) {
            object = decorated.getMessageHandler(type);
         }
      }
      
      if (BaseMessageHandler.hitCount != 0) {
         PooledMessageHandlerFactory.toggle = !toggle;
      }

      return object;
   }

   /** {@inheritDoc} */
   @Override
   public void returnMessageHandler(MessageHandlerType type, MessageProcessor messageProcessor) {
      synchronized (objectPool) {
         objectPool.returnObject(type, messageProcessor);
      }
   }

   /** Brilliant toggle switch */
   public static boolean toggle;
}
