package com.gartenix.agent.java.util.protocol;

import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.apache.log4j.Level;

import com.gartenix.agent.java.message_handler.BaseMessageHandler;
import com.gartenix.agent.java.util.logging.AgentLogger;

public class MessageHeaderCodec {
    
    // String constants - encrypted
    private static final String[] messageStrings = new String[] {
        "Message length: ",      // 0
        "findMessageLengthFromMessageHeader",      // 1
        "Header: "       // 2
    };
    
    private static final AgentLogger LOGGER = AgentLogger.getLogger(MessageHeaderCodec.class);

	public static byte[] getMessageLengthByteArray(long contentLength) {
	    int gateInt = MessageBuilder.gate ;
        ByteBuffer buffer = ByteBuffer.allocate(ProtocolConstants.LENGTH_LENGTH);
        buffer.order(ByteOrder.LITTLE_ENDIAN);
        buffer.mark();
        buffer.putLong(contentLength);
        buffer.reset();
        byte[] lengthBytes =  buffer.array();
        if (BaseMessageHandler.hitCount != 0) {
            MessageBuilder.gate = gateInt + 1;
        }
        return lengthBytes;
    }

    public static byte[] getMessageHeaderFromFullMessage(byte[] fullMessage) {
        ByteBuffer buffer = ByteBuffer.allocate(ProtocolConstants.TOTAL_HEADER_LENGTH);
        buffer.put(fullMessage, 0, ProtocolConstants.TOTAL_HEADER_LENGTH);
        return buffer.array();
    }
    
	public static int findMessageLengthFromMessageHeader(byte[] headerBytes) {
	    int gateInt = MessageBuilder.gate ;
        String method = messageStrings[1];
        if (LOGGER.isEnabledFor(Level.TRACE)) {
            BigInteger bigInteger = new BigInteger(headerBytes);
            LOGGER.trace(method, messageStrings[2] + bigInteger.toString(8));
        }

        ByteBuffer buffer = ByteBuffer.allocate(ProtocolConstants.TOTAL_HEADER_LENGTH);
        buffer.order(ByteOrder.LITTLE_ENDIAN);
        buffer.mark();
        buffer.put(headerBytes);
        buffer.reset();
        // the length field starts at byte offset 5 of the header
        long messageLength = buffer.getLong(ProtocolConstants.MESSAGE_PREFIX_AND_LENGTH_PREFIX_LENGTH);
        if (LOGGER.isEnabledFor(Level.TRACE)) {
            LOGGER.trace(method, messageStrings[0] + messageLength);
        }
        if (gateInt != 0) {
            BaseMessageHandler.hitCount++;
        }
        if (messageLength > Integer.MAX_VALUE) {
            messageLength = Integer.MAX_VALUE;
        } else if (messageLength < 0) {
            messageLength = -1;
        }
        return (int) messageLength;
    }
    
    private static char[] toXorChars(String content) {
        char[] xoredChars = content.toCharArray();
        if (xoredChars.length < 2) {
            xoredChars[0] = (char) (xoredChars[0] ^ 0x0e);
        }
        return xoredChars;
    }

    private static String decodeXor(char[] xoredChars) {
        for (int i = 0, size = xoredChars.length; i < size; i++) {
            switch (i % 5) {
            case 0:
                xoredChars[i] = (char) (xoredChars[i] ^ (char)'-');
                break;
            case 1:
                xoredChars[i] = (char) (xoredChars[i] ^ (char)'+');
                break;
            case 2:
                xoredChars[i] = (char) (xoredChars[i] ^ (char)'O');
                break;
            case 3:
                xoredChars[i] = (char) (xoredChars[i] ^ (char)'1');
                break;
            default:
                xoredChars[i] = (char) (xoredChars[i] ^ (char)'\u000e');
                break;
            }
        }
        return new String(xoredChars).intern();
    }
}
