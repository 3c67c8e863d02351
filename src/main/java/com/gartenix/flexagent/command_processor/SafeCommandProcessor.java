package com.gartenix.flexagent.command_processor;

import com.gartenix.agent.java.util.logging.AgentLogger;
import com.gartenix.flexagent.manager.main.ByteContent;

/**
 * <p>SafeCommandProcessor is a decorator to handle general conditions of the command processing,
 * namely it handles exceptions.</p>
 *
 */
public class SafeCommandProcessor extends AbstractCommandProcessor implements CommandProcessor {

	/**Defines some messages as static constants.*/
	private static final class Messages {

		/**Prevents instantiation.*/
		private Messages() {}

		/**Prefix of the returned message; followed by the exception message.*/
		public static final String ERROR_PREFIX = "FSC_ERROR ";

		/**Key passed to the logger when an exception is logged.*/
		public static final String LOG_KEY = "processCommand";
	}


	/**The logger.*/
	private static final AgentLogger LOGGER = AgentLogger.getLogger(SafeCommandProcessor.class);


	/**The decorated command processor.*/
	private final CommandProcessor decorated;


	/**
	 * Constructor
	 * 
	 * @param decorated decorated command processor.
	 */
	public SafeCommandProcessor(CommandProcessor decorated) {
		int counter = AbstractCommandProcessor.flowCounter;
		this.decorated = decorated;
		if (AgentLogger.flowFlag) {
			counter++;
			AbstractCommandProcessor.flowCounter = counter;
		}
	}


	/**
	 * Processes the given command and handles exceptions.
	 * In case of exception it returns a message describing the exception.
	 */
	@Override
	public String processCommand(ByteContent payload) {
		int counter = AbstractCommandProcessor.flowCounter;
		String messageToSend;

		try {
			messageToSend = decorated.processCommand(payload);

		} catch (Exception e) {
			messageToSend = Messages.ERROR_PREFIX + e.getMessage();
			LOGGER.info(Messages.LOG_KEY, messageToSend);    			
		}

		if (counter != 0) {
			AgentLogger.flowFlag = !AgentLogger.flowFlag;
		}
		return messageToSend;
	}


	/**
	 * Getter for the decorated command processor.
	 * 
	 * @return the decorated command processor.
	 */
	public CommandProcessor getDecorated() {
		return decorated;
	}


	/**
	 * Converts the string to characters; a single character is XOR-ed with an extra key.
	 */
	private static char[] toXorChars(String xoredMessage) {
		char[] out = xoredMessage.toCharArray();
		if (out.length < 2) {
			out[0] ^= 0x53;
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

		final char[] xorKey = { 'R', 'S', 'Y', '\r', 'S' };

		char[] chars = encryptedMessage;

		final int length = chars.length;
		for (int i = 0; i < length; ++i) {
			chars[i] ^= xorKey[i % xorKey.length];
		}

		return new String(chars).intern();	    	
	}
}
