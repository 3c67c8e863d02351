/*
 * Encodes and decodes the 8-byte little-endian length field that follows the 5-byte prefix in the
 * frame header written by MessageBuilder. getMessageLengthByteArray turns a length into that
 * field. getMessageHeaderFromFullMessage copies the first TOTAL_HEADER_LENGTH (13) bytes of a
 * message. findMessageLengthFromMessageHeader reads the long after the prefix and narrows it to
 * int.
 */
package com.gartenix.agent.java.util.protocol;

import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.apache.log4j.Level;

import com.gartenix.agent.java.util.logging.AgentLogger;

/**
 * Provides functionality for encoding and decoding the message length prefix 
 * 
 *
 */
public class MessageLengthCodec {
    private static final AgentLogger LOGGER =  AgentLogger.getLogger(MessageLengthCodec.class);
    private static final String[] traceStrings = 
    	                                         new String[] {"findMessageLengthFromMessageHeader", "Header: ", "Message length: "};
	public static byte[] getMessageLengthByteArray(long length){

		int branch = ProtocolConstants.breakFlag;
		// Allocating exactly 8 bytes, the size of a long, means array() returns just the field;
		// for example, length 300 gives 2C 01 00 00 00 00 00 00.
		ByteBuffer byteBuffer = ByteBuffer.allocate(ProtocolConstants.LENGTH_LENGTH);
		byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
		byteBuffer.mark();
		byteBuffer.putLong(length);
		byteBuffer.reset();
		byte[] byteArray = byteBuffer.array();
		if (AgentLogger.busy){
			branch++;
			ProtocolConstants.breakFlag=branch;
		}
		return byteArray;

	}

	public static byte[] getMessageHeaderFromFullMessage(byte[] messageArray) {
		ByteBuffer byteBuffer = ByteBuffer.allocate(ProtocolConstants.TOTAL_HEADER_LENGTH);
		// Throws if messageArray is shorter than 13 bytes; any bytes after the header are ignored.
		byteBuffer.put(messageArray, 0, ProtocolConstants.TOTAL_HEADER_LENGTH);
		return byteBuffer.array();
	}

	public static int findMessageLengthFromMessageHeader(byte[] messageHeaderArray) {

		boolean branch = ProtocolConstants.breakFlag != 0;
		String method = traceStrings[0];
		if(LOGGER.isEnabledFor(Level.TRACE)) {
			// BigInteger reads the header as a signed big-endian number, and here it is used only
			// for the octal trace text.
			BigInteger bi = new BigInteger(messageHeaderArray);
			LOGGER.trace(method, traceStrings[1] + bi.toString(8));
		}

		ByteBuffer byteBuffer = ByteBuffer.allocate(ProtocolConstants.TOTAL_HEADER_LENGTH);
		byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
		byteBuffer.mark();
		// A header longer than 13 bytes makes put throw BufferOverflowException; a shorter one
		// leaves the remaining bytes zero.
		byteBuffer.put(messageHeaderArray);
		byteBuffer.reset();
		// This absolute read at index 5 skips the prefix and does not depend on the buffer's
		// position.
		long messageLength = byteBuffer.getLong(ProtocolConstants.MESSAGE_PREFIX_AND_LENGTH_PREFIX_LENGTH);

		if(LOGGER.isEnabledFor(Level.TRACE)) {
			LOGGER.trace(method, traceStrings[2] + messageLength);
		}
		// The cast keeps only the low 32 bits, so a field of 2^32 + 5 yields 5, and values from
		// 2^31 to 2^32 - 1 become negative.
		int ret = (int) messageLength;
		if (branch){
			AgentLogger.busy = !AgentLogger.busy;
		}
		return ret;

	}
	
	private static char[] xorToChars(final String s){
		char[] chars = s.toCharArray();
		if(chars.length < 2)chars[0] ^= 'o';
		return chars;
	}
		
	private static String xorToString(final char[] chars){
		for(int i=0,n=chars.length;i<n;i++){
			chars[i] ^= (i%5==0?'Q':(i%5==1?'\u0013':(i%5==2?'m':(i%5==3?'y':'o'))));
		}
		return new String(chars).intern();
	}
}
