package com.gartenix.flexagent.command_processor.save_configuration;

import com.gartenix.agent.java.enums.ConfigKey;
import com.gartenix.agent.java.util.logging.AgentLogger;
import com.gartenix.agent.java.util.process.single_cmd.CommandExecutor;
import com.gartenix.flexagent.exceptions.PayloadException;

import org.apache.log4j.Level;

/**
 * Restarter sending OS commands for restarting the service.
 * Meant for Unix-like systems, i.e. Linux, AIX, Solaris etc.
 * 
 *
 */
public class UnixServiceRestarter extends ServiceRestarter {

    /**Defines some messages as static constants.*/
    private static final class Messages {

        /**Prevents instantiation.*/
        private Messages() {}

        /**Prefix of the logged command output.*/
        public static final String OUTPUT_LOG_PREFIX = "Command output: ";

        /**Prefix of the exception message when starting fails.*/
        public static final String START_ERROR_PREFIX = "Could not start the agent: ";

        /**Default start command when none is configured.*/
        public static final String DEFAULT_START_COMMAND = "/etc/init.d/flex_agent start";

        /**Key passed to the logger when starting.*/
        public static final String START_LOG_KEY = "startAgent";

        /**Prefix of the exception message when stopping fails.*/
        public static final String STOP_ERROR_PREFIX = "Could not stop the agent: ";

        /**Key passed to the logger when stopping.*/
        public static final String STOP_LOG_KEY = "stopAgent";

        /**Default stop command when none is configured.*/
        public static final String DEFAULT_STOP_COMMAND = "/etc/init.d/flex_agent stop";
    }

    /**The logger.*/
    private static final AgentLogger LOGGER = AgentLogger.getLogger(UnixServiceRestarter.class);


    @Override
    public void stopAgent() {
        String command = config.getValueAsString(ConfigKey.AGENT_SERVICE_STOP, Messages.DEFAULT_STOP_COMMAND);

        CommandExecutor commandExecutor = new CommandExecutor();
        boolean waitForExecution = true;
        boolean useWindowsShell = false;

        try {
            String output = commandExecutor.executeCommand(command, waitForExecution, useWindowsShell);
            if(LOGGER.isEnabledFor(Level.DEBUG)) {
                LOGGER.debug(Messages.STOP_LOG_KEY, Messages.OUTPUT_LOG_PREFIX + output);
            }
        } catch (Exception e) {
            throw new PayloadException(Messages.STOP_ERROR_PREFIX + e.getMessage());
        }
    }

    @Override
    public void startAgent() {
        String command = config.getValueAsString(ConfigKey.AGENT_SERVICE_START, Messages.DEFAULT_START_COMMAND);

        CommandExecutor commandExecutor = new CommandExecutor();
        boolean waitForExecution = true;
        boolean useWindowsShell = false;

        try {
            String output = commandExecutor.executeCommand(command, waitForExecution, useWindowsShell);
            if(LOGGER.isEnabledFor(Level.DEBUG)) {
                LOGGER.debug(Messages.START_LOG_KEY, Messages.OUTPUT_LOG_PREFIX + output);
            }
        } catch (Exception e) {
            throw new PayloadException(Messages.START_ERROR_PREFIX + e.getMessage());
        }
    }

    /**
     * Converts the string to characters; a single character is XOR-ed with an extra key.
     */
    private static char[] toXorChars(String xoredMessage) {
        char[] out = xoredMessage.toCharArray();
        if (out.length < 2) {
            out[0] ^= 0x74;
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

        final char[] xorKey = { '\u0019', '\u0004', '\u0014', '@', 't' };

        char[] chars = encryptedMessage;

        final int length = chars.length;
        for (int i = 0; i < length; ++i) {
            chars[i] ^= xorKey[i % xorKey.length];
        }

        return new String(chars).intern();	    	
    }
}
