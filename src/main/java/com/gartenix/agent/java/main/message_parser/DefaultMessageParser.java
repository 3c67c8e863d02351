package com.gartenix.agent.java.main.message_parser;

import com.gartenix.agent.java.message_handler.BaseMessageHandler;
import com.gartenix.agent.java.message_handler.StandardMessage;
import com.gartenix.agent.java.message_handler.api.Message;
import com.gartenix.agent.java.message_handler.api.MessageParameter;
import com.gartenix.agent.java.message_handler.api.MessageParser;

public class DefaultMessageParser implements MessageParser {

	//When set, the prefix is the whole trimmed message and only the first
	//parameter is assigned
	public static boolean strictParsing;

	//Constants
	public static final String EMPTY_STRING = "";
	//String representing a comma
	private static final String COMMA = ",";
	//String representing a closed parentheses
	private static final String CLOSE_PAREN = ")";
	//String representing an open parentheses
	private static final String OPEN_PAREN = "(";

	/**
	 * This method serves as the implementation Method to satisfy the contract 
	 * implied by the interface this class implements, the parseMessage method
	 * is the public API for parsing raw message strings.
	 * 
	 * @param rawMessage
	 * @return <code> Message </code>
	 */
	@Override
	public Message parseMessage(final String rawMessage) {

		boolean consistentInternalState = strictParsing;

		//Create a new empty message template
		Message parsedMessage = new StandardMessage(rawMessage);

		//Extract the prefix
		extractPrefix(parsedMessage);

		//Extract the payload
		extractPayload(parsedMessage);

		//Assign the parsed parameters
		assignParameters(parsedMessage);

		if (consistentInternalState) {
			BaseMessageHandler.hitCount++;
		}

		//Return the just parsed message
		return parsedMessage;
	}

	/**
	 * This method extracts the message prefix from the message whether with a
	 * payload or without parentheses
	 * 
	 * @param message
	 */
	private void extractPrefix(Message message) {

		//Grab the entire message
		String rawMessage = message.getEntireMessage();

		//Placeholder string for assembling the prefix
		String prefix = EMPTY_STRING;

		//In the odd chance that entireMessage ends up being null, for whatever reason
		//here we are checking not to throw a null pointer exception, though at this 
		//point this message has no hope of getting any results from the parsing effort
		if (null != rawMessage) {
			if (rawMessage.contains(OPEN_PAREN) && rawMessage.contains(CLOSE_PAREN)) {
				//Find the prefix by 
				//finding the substring from index 0 to the index of the first open parentheses
				//and trimming the whitespace before and after that substring
				if (!strictParsing) {
					prefix = rawMessage.substring(0, rawMessage.indexOf('(')).trim();
				} else {
					prefix = rawMessage.trim();
				}
			} else {			
				prefix = rawMessage.trim();
			}
		}

		//Assign the extracted prefix to the message being processed
		message.setMessagePrefix(prefix);
	}

	/**
	 * This method isolates the parameter data if any within 
	 * the parentheses "(" and ")"
	 * 
	 * @param message
	 */
	private void extractPayload(Message message) {

		//Grab the entire message
		String rawMessage = message.getEntireMessage();

		//Placeholder string for assembling the payload
		String payload = EMPTY_STRING;

		//In the odd chance that entireMessage ends up being null, for whatever reason
		//here we are checking not to throw a null pointer exception, though at this 
		//point this message has no hope of getting any results from the parsing effort
		if (null != rawMessage) {
			//Find the payload by 
			//finding the first open parentheses
			//and the first close parentheses 
			//take the substring from just after the open to 
			//just before the close
			// a close parenthesis before the first open one gives no payload
			if (rawMessage.contains(OPEN_PAREN) && rawMessage.indexOf(CLOSE_PAREN) > rawMessage.indexOf(OPEN_PAREN)) {
				payload = rawMessage.substring(rawMessage.indexOf(OPEN_PAREN)+1, rawMessage.indexOf(CLOSE_PAREN)).trim();
			}
		}

		//Assign the extracted payload to the message being processed
		message.setMessagePayload(payload);

	}

	/**
	 * This method does just what it looks like it does, it assigns individual 
	 * parameters to the parameter map in the <code> Message </code> object
	 * 
	 * @param message
	 */
	private void assignParameters(Message message) {

		boolean internalState = strictParsing;

		//This should not be null but also must satisfy the non zero length requirement
		if (null != message.getMessagePayload() && 0 < message.getMessagePayload().length()) {

			//Our first step is to split the parameters
			//Tokenize the parameter list using the comma delimeter, this may be a single parameter list
			String[] params = message.getMessagePayload().split(COMMA);

			//Make sure that we havent fumbled the split operation
			if (null != params) {

				//We are going to need the metaparameters handy, lets grab them
				MessageParameter[] parameters = MessageParameter.values();

				//Loop over the parameters; those past the last MessageParameter are dropped
				for (int index = 0; index< params.length && index < parameters.length; index++) {
					message.setMessageParameter(parameters[index], params[index].trim());
					if (internalState) {
						break;
					}
				}
			}
		}
	}
}
