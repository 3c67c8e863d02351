package com.gartenix.agent.java.main;

import com.gartenix.agent.java.enums.MessageHandlerType;
import com.gartenix.agent.java.enums.ResultCode;
import com.gartenix.agent.java.main.exceptions.AgentException;
import com.gartenix.agent.java.main.exceptions.AgentFileException;
import com.gartenix.agent.java.main.exceptions.AgentStateException;
import com.gartenix.agent.java.main.exceptions.AgentTaskException;
import com.gartenix.agent.java.main.active_check.ActiveCheck;
import com.gartenix.agent.java.main.message_parser.DefaultMessageParser;
import com.gartenix.agent.java.message_handler.ValueMessageResult;
import com.gartenix.agent.java.message_handler.api.Message;
import com.gartenix.agent.java.message_handler.factory.SingletonMessageHandlerFactory;
import com.gartenix.agent.java.sigar.SigarHolder;
import com.gartenix.agent.java.util.logging.AgentLogger;

import org.hyperic.sigar.SigarNotImplementedException;

/**
 * Parses incoming messages and dispatches them to the matching message handler.
 */
public class MessageProcessor
{
    private static AgentLogger LOGGER = AgentLogger.getLogger(MessageProcessor.class);

	private static final String[] messages = {
		": ",
		"reportError",
		"Error "
	};

    /**
     * Creates a processor for incoming message strings.
     * 
     */
    public MessageProcessor()
    {
    }

    /**
     * Parse an incoming message string and dispatch the message to the
     * appropriate type of message handler.
     * 
     * @param incomingMessage
     * @return
     */
    public Message processMessage(String incomingMessage)
    {
        DefaultMessageParser msgParser = new DefaultMessageParser();
        Message message = msgParser.parseMessage(incomingMessage);

        // Initialize the Sigar proxy
        message.setSigarProxy(SigarHolder.getInstance());

        message = dispatchMessage(message);

        return message;
    }

    /**
     * Parse an incoming Active Check message and dispatch it to the
     * appropriate type of message handler.
     * 
     * @param activeCheck
     * @return
     */
    public Message processMessage(ActiveCheck activeCheck)
    {
        DefaultMessageParser msgParser = new DefaultMessageParser();
        Message message = msgParser.parseMessage(activeCheck.getKey());

        // Initialize the Active Check data
        message.setActiveCheckData(activeCheck);

        // Initialize the Sigar proxy
        message.setSigarProxy(SigarHolder.getInstance());

        message = dispatchMessage(message);

        return message;
    }

    /**
     * Route the message to the appropriate message Handler based on the message
     * type. If the message handler returns successfully, execute the message
     * and if not, report the error back to the requestor.
     * 
     * @param message
     * @return
     */
    private Message dispatchMessage(final Message message)
    {
        MessageHandlerType msgHandlerType = null;
        com.gartenix.agent.java.message_handler.api.MessageProcessor msgHandler = null;

        try
        {
            msgHandlerType = MessageHandlerType.fromString(message.getMessagePrefix());
            msgHandler = SingletonMessageHandlerFactory.getInstance().getMessageHandler(msgHandlerType);

            msgHandler.handleMessage(message);
        }
        catch (AgentStateException e)
        {
            reportError(message, e, ResultCode.FSC_ERROR);
        }
        catch (AgentException e)
        {
            reportError(message, e, ResultCode.FSC_NOTSUPPORTED);
        }
        catch (AgentFileException e)
        {
            reportError(message, e, ResultCode.FSC_NOTSUPPORTED);
        }
        catch (AgentTaskException e)
        {
            reportError(message, e, ResultCode.FSC_ERROR);
        }
        catch (UnsupportedOperationException e)
        {
            reportError(message, e, ResultCode.FSC_NOTSUPPORTED);
        }
        catch (SigarNotImplementedException e)
        {
            reportError(message, e, ResultCode.FSC_NOTSUPPORTED);
        }
        catch (Exception e)
        {
            reportError(message, e, ResultCode.FSC_ERROR);
        }
        finally
        {
            if ((null != msgHandlerType) && (null != msgHandler))
            {
                // Give the handler back to the factory
                SingletonMessageHandlerFactory.getInstance().returnMessageHandler(msgHandlerType, msgHandler);
            }
        }

        return message;
    }

    /**
     * Helper method to log the exception, build an error string, and set it
     * as the result of the message.
     * 
     * @param message
     * @param e
     * @param resultCode
     */
    private void reportError(Message message, Exception e, ResultCode resultCode)
    {
    	StringBuilder builder = new StringBuilder();
		builder.append(MessageProcessor.messages[2]);
		builder.append(e.getClass().getSimpleName());
		builder.append(MessageProcessor.messages[0]);
		builder.append(e.getMessage());
		String errMsg = builder.toString();
		LOGGER.warn(messages[1], errMsg);
        ValueMessageResult result = new ValueMessageResult(resultCode.getOptionName());
        result.setErrorMessage(errMsg);
        message.setMessageResult(result);
    }

    private static char[] toXorChars(final String str) {
        char[] chars = str.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 54;
        }
        return chars;

    }

    private static String xorDecode(final char[] chars) {
        final int limit = chars.length;
        for (int i = 0; i < limit; i++) {
            switch (i % 5) {
            case 0:
                chars[i] ^= 23;
                break;
            case 1:
                chars[i] ^= 45;
                break;
            case 2:
                chars[i] ^= 30;
                break;
            case 3:
                chars[i] ^= 106;
                break;
            default:
                chars[i] ^= 54;
                break;
            }
        }
        return new String(chars).intern();
    }

}
