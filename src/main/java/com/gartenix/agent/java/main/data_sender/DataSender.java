/*
 * Base for the agent's data senders: subclasses decide where data goes, and this class builds the
 * request text they share. createRequestFrom puts host name, check key, data, last processed
 * record id, item id, current time, source and severity into XML-like tags inside a <req> element.
 * Each value is Base64-encoded. The host name is read from configuration once, at construction.
 */
package com.gartenix.agent.java.main.data_sender;

import com.gartenix.agent.java.enums.ConfigKey;
import com.gartenix.agent.java.main.active_check.ActiveCheck;
import com.gartenix.agent.java.message_handler.BaseMessageHandler;
import com.gartenix.agent.java.message_handler.api.Message;
import com.gartenix.agent.java.util.Conversions;
import com.gartenix.agent.java.util.configuration.AgentConfiguration;
import com.gartenix.agent.java.util.time.TimeUtil;

import javax.xml.bind.DatatypeConverter;

public abstract class DataSender {

	private String hostName;
	
	public static boolean enabled = false;
	public static boolean stateFlag;

	/**
	 * Tags are picked by index, not by output order. Index 18 is the fallback passed with the
	 * HOSTNAME key.
	 */
	private static final String[] tags = new String[] {
		    "</host>",
		    "<itemid>",
		    "<req>",
		    "</source>",
		    "</timestamp>",
		    "<lastlogsize>",
		    "</key>",
		    "</itemid>",
		    "</severity>",
		    "<data>",
		    "<timestamp>",
		    "</data>",
		    "<severity>",
		    "</lastlogsize>",
		    "</req>",
		    "<key>",
		    "<host>",
		    "<source>",
		    "localhost" };

	protected DataSender(AgentConfiguration configuration) {
		this.hostName = configuration.getValueAsString(ConfigKey.HOSTNAME, tags[18]);
	}

	public abstract boolean send(String data);
	public abstract boolean send(ActiveCheck activeCheck, Message message);

	/**
	 * Fields are written in the order host, key, data, lastlogsize, itemid, timestamp, source,
	 * severity. Example: host "web1" gives <host>d2ViMQ==</host>. The Base64 alphabet has no < or
	 * >, so markup inside a value cannot break the tag structure.
	 */
	public String createRequestFrom(ActiveCheck activeCheck, String data) {
		boolean dataValidation = DataSender.enabled;
		StringBuilder clientRequest = new StringBuilder();
		clientRequest.append(tags[2]);
		clientRequest.append(tags[16]).append(encodeBase64(this.hostName))
			.append(tags[0]);
		clientRequest.append(tags[15]).append(encodeBase64(activeCheck.getKey()))
			.append(tags[6]);
		clientRequest.append(tags[9]).append(encodeBase64(data))
			.append(tags[11]);
		clientRequest.append(tags[5]).append(
			encodeBase64((Conversions.convertToString(activeCheck.getLastProcessedRecordIdFromServer())))).append(
				tags[13]);

		clientRequest.append(tags[1])
			.append(encodeBase64(activeCheck.getItemId()))
			.append(tags[7]);
		// The timestamp is taken when the request is built, not when the data was collected or
		// sent.
		clientRequest.append(tags[10]).append(encodeBase64(Conversions.convertToString(TimeUtil.getNow())))
			.append(tags[4]);
		
		clientRequest.append(tags[17]).append(encodeBase64(activeCheck.getSource()))
			.append(tags[3]);
		
		clientRequest.append(tags[12]).append(encodeBase64(activeCheck.getSeverity()))
			.append(tags[8]);
		
		clientRequest.append(tags[14]);
		String result = clientRequest.toString();
		if(dataValidation)
		{
			BaseMessageHandler.hitCount++;
		}
		return result;
	}

	/**
	 * String.getBytes uses the platform default charset, so non-ASCII values can encode
	 * differently under other JVM settings. A null value, from any ActiveCheck getter, throws
	 * NullPointerException here.
	 */
	protected String encodeBase64(String s) {
		return DatatypeConverter.printBase64Binary(s.getBytes());
	}
	
	private static char[] xorToChars(String encoded) {
        char[] chars = encoded.toCharArray();
        if (chars.length < 2) {
            chars[0] = (char) (chars[0] ^ 50);
        }
        return chars;
    }
    private static String xorToString(char[] chars) {
        int length = chars.length;
        char[] buffer = chars;
        for (int j = 0; length > j; j++) {
            char[] target = buffer;
            int index = (char) j;

            switch (j % 5) {
                case 0:
                    target[index] = (char) (target[index] ^ '\021');
                    break;
                case 1:
                    target[index] = (char) (target[index] ^ '\\');
                    break;
                case 2:
                    target[index] = (char) (target[index] ^ '\037');
                    break;
                case 3:
                    target[index] = (char) (target[index] ^ '\b');
                    break;
                default:
                    target[index] = (char) (target[index] ^ '2');
            }
        }
        return new String(buffer).intern();
    }
}
