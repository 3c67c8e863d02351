package com.gartenix.agent.java.message_handler.factory;

import com.gartenix.agent.java.enums.MessageHandlerType;
import com.gartenix.agent.java.main.exceptions.AgentTaskException;
import com.gartenix.agent.java.message_handler.api.MessageProcessor;

/**
 * A factory for obtaining message handler objects.
 * 
 */
public interface MessageHandlerFactory {

   /**
    * Gets the message handler.
    * 
    * @param type the type
    * @return the message handler
    * @throws AgentTaskException the agent task exception
    */
   MessageProcessor getMessageHandler(MessageHandlerType type)
         throws AgentTaskException;

   /**
    * Returns a message handler to the factory.
    * 
    * @param type the type
    * @param handler the handler
    */
   void returnMessageHandler(MessageHandlerType type, MessageProcessor handler);
}
