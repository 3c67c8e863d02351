package com.gartenix.flexagent.manager.main;

import com.gartenix.agent.java.util.logging.AgentLogger;
import com.gartenix.flexagent.command_processor.CommandProcessor;
import com.gartenix.flexagent.command_processor.factory.DefaultCommandProcessorFactory;
import com.gartenix.flexagent.enums.CommandType;
import com.gartenix.flexagent.manager.util.DefaultMessageParser;

/**
 * MessageProcessor - Resolves and executes appropriate {@link CommandProcessor} instances
 * required to fulfill an individual payload's request.
 *
 */
public class MessageProcessor {
    /** Portable Logger */
    private static final AgentLogger LOGGER = AgentLogger.getLogger(MessageProcessor.class);

    /** Payload utilities provider */
    private final DefaultMessageParser payloadUtilities = new DefaultMessageParser();

    /**
     *  Log and response messages
     */
    private static final String[] errorStrings = {
        "FSC_ERROR ",
        "Could not process the message: ",
        "processMessage"
    };

    /**
     * Processes the incoming client message
     * @param payload ByteContent containing payload command that will be executed
     * @return String data to return to the client
     */
    public String processMessage(ByteContent payload) {
        String payloadData = "";
        try{
            CommandProcessor commandProcessor = resolveProcessor(payload);
            payloadData = commandProcessor.processCommand(payload);

        } catch (Exception ex) {
            LOGGER.error(errorStrings[2], errorStrings[1] + ex.getMessage());
            return errorStrings[0] + ex.getMessage();
        }
        return payloadData;
    }

    /**
     * Resolves the {@link CommandProcessor} instance based on the supplied payload.
     * @param payload {@link ByteContent} The binary payload with appropriate payload command
     * @return {@link CommandProcessor} Selected {@link CommandProcessor} instance to run
     */
    protected CommandProcessor resolveProcessor(ByteContent payload){
    	CommandProcessor commandProcessor = null;
    	String commandName = payloadUtilities.findCommandNameIn(payload);
    	CommandType commandType = CommandType.fromString(commandName);

        commandProcessor = DefaultCommandProcessorFactory.getInstance().
                getCommandProcessorFor(commandType);
        return commandProcessor;
    }

    private static char[] decodeChars(String original) {
        char[] encoded = original.toCharArray();
        if(encoded.length < 2) {
            encoded[0] = (char) (encoded[0] ^ '\u0014');
        }
        return encoded;
    }

    private static String decodeString(char[] encoded) {
        char[] decoded = encoded;
        for (int i = 0, len = encoded.length; i < len; i++) {
            char ch = decoded[i];
            switch (i % 5) {
            case 0:
                ch ^= 'D';
                break;
            case 1:
                ch ^= ']';
                break;
            case 2:
                ch ^= '_';
                break;
            case 3:
                ch ^= 'T';
                break;
            default:
                ch ^= '\u0014';
                break;
            }
            decoded[i] = ch;
        }
        return new String(decoded).intern();
    }
}
