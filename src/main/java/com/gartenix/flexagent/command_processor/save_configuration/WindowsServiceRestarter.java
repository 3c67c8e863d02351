package com.gartenix.flexagent.command_processor.save_configuration;

import com.gartenix.agent.java.enums.ConfigKey;
import com.gartenix.agent.java.util.logging.AgentLogger;
import com.gartenix.agent.java.util.process.single_cmd.CommandExecutor;
import com.gartenix.flexagent.exceptions.PayloadException;

import org.apache.log4j.Level;

/**
 * Restarter sending OS commands for restarting the service.
 * Meant for Windows OS.
 * 
 *
 */
public class WindowsServiceRestarter extends ServiceRestarter {

    /**Defines some messages as static constants.*/
    private static final class Messages {

        /**Prevents instantiation.*/
        private Messages() {}

        /**Default agent service name when none is configured.*/
        public static final String DEFAULT_SERVICE_NAME = "GarteNix Agent";

        /**Command prefix for stopping the service; followed by the service name.*/
        public static final String STOP_COMMAND_PREFIX = "net stop ";

        /**Prefix of the logged command output.*/
        public static final String OUTPUT_LOG_PREFIX = "Command output: ";

        /**Key passed to the logger when stopping.*/
        public static final String STOP_LOG_KEY = "stopAgent";

        /**Prefix of the exception message when stopping fails.*/
        public static final String STOP_ERROR_PREFIX = "Could not stop the agent: ";

        /**Prefix of the exception message when starting fails.*/
        public static final String START_ERROR_PREFIX = "Could not start the agent: ";

        /**Command prefix for starting the service; followed by the service name.*/
        public static final String START_COMMAND_PREFIX = "net start ";

        /**Key passed to the logger when starting.*/
        public static final String START_LOG_KEY = "startAgent";
    }

    /**The logger.*/
    private static final AgentLogger LOGGER = AgentLogger.getLogger(WindowsServiceRestarter.class);				


    @Override
    public void stopAgent() {
        int counter = ServiceRestarter.flowCounter;
        String command = Messages.STOP_COMMAND_PREFIX + config.getValueAsString(ConfigKey.AGENT_SERVICE_NAME, Messages.DEFAULT_SERVICE_NAME);

        CommandExecutor commandExecutor = new CommandExecutor();
        boolean useWindowsShell = true;
        boolean waitForExecution = true;

        try {
            String output = commandExecutor.executeCommand(command, waitForExecution, useWindowsShell);			
            if(LOGGER.isEnabledFor(Level.DEBUG)) {
                LOGGER.debug(Messages.STOP_LOG_KEY, Messages.OUTPUT_LOG_PREFIX + output);
            }    			
        } catch (Exception e) {
            throw new PayloadException(Messages.STOP_ERROR_PREFIX + e.getMessage());
        }	
        if (AgentLogger.flowFlag) {
            counter++;
            ServiceRestarter.flowCounter = counter;
        }
    }

    @Override
    public void startAgent() {
        int counter = ServiceRestarter.flowCounter;
        String command = Messages.START_COMMAND_PREFIX + config.getValueAsString(ConfigKey.AGENT_SERVICE_NAME, Messages.DEFAULT_SERVICE_NAME);

        CommandExecutor commandExecutor = new CommandExecutor();
        boolean useWindowsShell = true;
        boolean waitForExecution = true;


        try {
            String output = commandExecutor.executeCommand(command, waitForExecution, useWindowsShell);			

            if(LOGGER.isEnabledFor(Level.DEBUG)) {
                LOGGER.debug(Messages.START_LOG_KEY, Messages.OUTPUT_LOG_PREFIX + output);
            }
        } catch (Exception e) {
            throw new PayloadException(Messages.START_ERROR_PREFIX + e.getMessage());
        }	
        if (counter != 0) {
            AgentLogger.flowFlag = !AgentLogger.flowFlag;
        }
    }


    /**
     * Converts the string to characters; a single character is XOR-ed with an extra key.
     */
    private static char[] toXorChars(String xoredMessage) {
        char[] out = xoredMessage.toCharArray();
        if (out.length < 2) {
            out[0] ^= 0x51;
        }
        return out;
    }


    /**
     * Returns a string decoded from given character array using a XOR cipher.
     * 
     * @param encryptedMessage the message encrypted by a XOR cipher; it is decoded in place.
     * @return a new string decoded using the given cipher
     */
    private static String decodeChars(char[] encryptedMessage) {

        final char[] xorKey = { '\u0015', '@', 'Y', 'M', 'Q' };

        char[] chars = encryptedMessage;

        final int length = chars.length;
        for (int i = 0; i < length; ++i) {
            chars[i] ^= xorKey[i % xorKey.length];
        }

        return new String(chars).intern();	    	
    }
}
