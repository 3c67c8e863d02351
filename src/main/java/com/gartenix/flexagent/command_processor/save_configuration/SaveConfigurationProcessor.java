package com.gartenix.flexagent.command_processor.save_configuration;

import com.gartenix.agent.java.util.configuration.XmlConfigHelper;
import com.gartenix.agent.java.util.logging.AgentLogger;
import com.gartenix.flexagent.command_processor.AbstractCommandProcessor;
import com.gartenix.flexagent.configuration.Base64DecodingProcessor;
import com.gartenix.flexagent.configuration.Base64EncodingProcessor;
import com.gartenix.flexagent.configuration.ConfigurationTransformer;
import com.gartenix.flexagent.manager.main.ByteContent;
import com.gartenix.flexagent.manager.util.DefaultMessageParser;

import org.w3c.dom.Document;

/**
 * <p>Class for configuration file saving,
 *  i.e. overwriting the configuration file with the new content.</p>
 * 
 *
 */
public class SaveConfigurationProcessor extends AbstractCommandProcessor {

	/**Defines some messages as static constants.*/
	private static final class Messages {

		/**Prevents instantiation.*/
		private Messages() {}

		/**Prefix of the logged message; followed by the received payload.*/
		public static final String PAYLOAD_LOG_PREFIX = "Saving configuration: ";

		/**Prefix of the returned message; followed by the exception message.*/
		public static final String ERROR_PREFIX = "FSC_ERROR ";

		/**Message logged before the agent service is restarted.*/
		public static final String RESTART_LOG_MESSAGE = "Restarting the agent";

		/**Message returned when the file has been written and the agent restarted.*/
		public static final String SUCCESS_MESSAGE = "OK";

		/**Part of the logged message placed between the payload and the file name.*/
		public static final String FILE_LOG_INFIX = " to ";

		/**Key passed to the logger.*/
		public static final String LOG_KEY = "processCommand";
	}

	/**The logger.*/
	private static final AgentLogger LOGGER = AgentLogger.getLogger(SaveConfigurationProcessor.class);


	/**The name of the configuration file to create and write the new content when saving command arrives.*/
	private final String configFileName;            

	/**An object for decoding the configuration file.*/
	private final ConfigurationTransformer configDecoder;

	/**Restarter sending OS commands for restarting the service.*/
	private final ServiceRestarter serviceRestarter;

	/**An object extracting the config file data from message content.*/
	private final DefaultMessageParser payloadUtilities;


	/**
	 * Constructor.
	 * 
	 * @param configFileName the name of the configuration file.
	 * @param serviceRestarter the restarter of the agent service.
	 */
	public SaveConfigurationProcessor(String configFileName, ServiceRestarter serviceRestarter) {
		this.payloadUtilities = new DefaultMessageParser();
		this.configFileName = configFileName;
		final Base64EncodingProcessor encoder = new Base64EncodingProcessor();
		final Base64DecodingProcessor decoder = new Base64DecodingProcessor();
		configDecoder = new ConfigurationTransformer(encoder, decoder);
		this.serviceRestarter = serviceRestarter;
	}


	/**
	 * Writes the content of Xml config file received in the payload and restarts the agent.
	 * 
	 * @param content the message content with the config file data.
	 * @return the success message,
	 *         or a message with the exception message in case of exception.
	 * 
	 */
	@Override
	public String processCommand(ByteContent content) {
		String message = null;

		try {
			String payload = payloadUtilities.findConfigFileDataIn(content);

			Document document = XmlConfigHelper.parseConfigFileDocument(payload);
			LOGGER.info(Messages.LOG_KEY, Messages.PAYLOAD_LOG_PREFIX + payload + Messages.FILE_LOG_INFIX + configFileName);

			configDecoder.decode(document);

			XmlConfigHelper.writeConfigFileDocument(document, configFileName);
			LOGGER.info(Messages.LOG_KEY, Messages.RESTART_LOG_MESSAGE);

			this.serviceRestarter.restartAgent();

			message = Messages.SUCCESS_MESSAGE;
		} catch (Exception e) {
			message = Messages.ERROR_PREFIX + e.getMessage();
		}

		return message;
	}


	/**
	 * Converts the string to characters; a single character is XOR-ed with an extra key.
	 */
	private static char[] toXorChars(String xoredMessage) {
		char[] out = xoredMessage.toCharArray();
		if (out.length < 2) {
			out[0] ^= 0x3b;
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

		final char[] xorKey = { '\u0003', 'Y', 'b', 'A', ';' };

		char[] chars = encryptedMessage;

		final int length = chars.length;
		for (int i = 0; i < length; ++i) {
			chars[i] ^= xorKey[i % xorKey.length];
		}

		return new String(chars).intern();	    	
	}
}
