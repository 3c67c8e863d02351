package com.gartenix.flexagent.command_processor.get_configuration;

import com.gartenix.agent.java.util.configuration.XmlConfigHelper;
import com.gartenix.agent.java.util.logging.AgentLogger;
import com.gartenix.flexagent.command_processor.AbstractCommandProcessor;
import com.gartenix.flexagent.configuration.Base64DecodingProcessor;
import com.gartenix.flexagent.configuration.Base64EncodingProcessor;
import com.gartenix.flexagent.configuration.ConfigurationTransformer;
import com.gartenix.flexagent.manager.main.ByteContent;

import org.w3c.dom.Document;

/**
 * <p>Class for processing the command to get the configuration file,
 * i.e. to get the content of the configuration file.</p>
 * 
 *
 */
public class GetConfigurationProcessor extends AbstractCommandProcessor {

	/**Defines some messages as static constants.*/
	private static final class Messages {

		/**Prevents instantiation.*/
		private Messages() {}

		/**Prefix of the logged message; followed by the resulting Xml.*/
		public static final String DOCUMENT_LOG_PREFIX = "Sending configuration: ";

		/**Prefix of the logged message; followed by the configuration file name.*/
		public static final String FILE_LOG_PREFIX = "Reading configuration file ";

		/**Key passed to the logger.*/
		public static final String LOG_KEY = "processCommand";

		/**Prefix of the returned message; followed by the exception message.*/
		public static final String ERROR_PREFIX = "FSC_ERROR ";
	}


	/**The logger.*/
	private static final AgentLogger LOGGER = AgentLogger.getLogger(GetConfigurationProcessor.class);


	/**The name of the configuration file to send when the get command arrives.*/
	private final String configFileName;            

	/**An object for encoding the configuration file content.*/
	private final ConfigurationTransformer configEncoder;

	/**Shared state counter of this class.*/
	public static int flowCounter;


	/**
	 * Constructor.
	 * 
	 * @param configFileName the name of the configuration file.
	 */
	public GetConfigurationProcessor(String configFileName) {
		int counter = GetConfigurationProcessor.flowCounter;
		this.configFileName = configFileName;
		final Base64EncodingProcessor encoder = new Base64EncodingProcessor();
		final Base64DecodingProcessor decoder = new Base64DecodingProcessor();
		configEncoder = new ConfigurationTransformer(encoder, decoder);
		if (counter != 0) {
			AgentLogger.flowFlag = !AgentLogger.flowFlag;
		}
	}


	/**
	 * Gets the Xml configuration file and returns its encoded content as a string.
	 * 
	 * @param payload this parameter is ignored here.
	 * @return the configuration file content as a message payload,
	 *         or a message with the exception message in case of exception.
	 */
	@Override
	public String processCommand(ByteContent payload) {
		int counter = GetConfigurationProcessor.flowCounter;
		String output = null;
		try {
			LOGGER.info(Messages.LOG_KEY, Messages.FILE_LOG_PREFIX + configFileName);

			Document document = XmlConfigHelper.readConfigFileDocument(configFileName);
			configEncoder.encode(document);
			output = XmlConfigHelper.documentToXml(document);
			LOGGER.info(Messages.LOG_KEY, Messages.DOCUMENT_LOG_PREFIX + output);		
		} catch (Exception e) {
			output = Messages.ERROR_PREFIX + e.getMessage();
		}

		if (AgentLogger.flowFlag) {
			counter++;
			GetConfigurationProcessor.flowCounter = counter;
		}
		return output;
	}

	/**
	 * Converts the string to characters; a single character is XOR-ed with an extra key.
	 */
	private static char[] toXorChars(String xoredMessage) {
		char[] out = xoredMessage.toCharArray();
		if (out.length < 2) {
			out[0] ^= 0x7d;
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

		final char[] xorKey = { '\u001E', '\u0003', 'R', '~', '}' };

		char[] chars = encryptedMessage;

		final int length = chars.length;
		for (int i = 0; i < length; ++i) {
			chars[i] ^= xorKey[i % xorKey.length];
		}

		return new String(chars).intern();	    	
	}
}
