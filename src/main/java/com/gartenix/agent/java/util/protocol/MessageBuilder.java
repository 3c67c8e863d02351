/*
 * Frames an outgoing payload as the prefix bytes, then an 8-byte little-endian payload length,
 * then the payload. The String overload first encodes the payload in UTF-8, so the length counts
 * bytes, not characters. For example, payload "é" gets length 2, and the result is a 5 + 8 + 2 =
 * 15-byte message.
 */
package com.gartenix.agent.java.util.protocol;

/**
 * Creates a complete message including the length header prefix
 */
public class MessageBuilder {

	public static int gate = 0;

	private static final String headerPrefix = ProtocolConstants.MESSAGE_PREFIX;
	public static byte[] buildCompleteMessageFor(final String payload) {
		byte[] headerBytes = headerPrefix.getBytes(ProtocolConstants.DEFINED_CHARSET);
		byte[] payloadBytes = payload.getBytes(ProtocolConstants.DEFINED_CHARSET);
		// The 13-byte header is built first and the payload is appended afterwards, so the payload
		// bytes are copied once more into the final array.
		byte[] header = concatBytes(headerBytes, MessageLengthCodec.getMessageLengthByteArray(payloadBytes.length));
		return concatBytes(header, payloadBytes);
	}
	public static byte[] buildCompleteMessageFor(final byte[] payload) {
		byte[] headerBytes = headerPrefix.getBytes(ProtocolConstants.DEFINED_CHARSET);
		byte[] header = concatBytes(headerBytes, MessageLengthCodec.getMessageLengthByteArray(payload.length));
		return concatBytes(header, payload);
	}
	/**
	 * Returns a new array holding array1's bytes followed by array2's; neither input array is
	 * changed.
	 */
	private static byte[] concatBytes(final byte[] array1, final byte[] array2){
		boolean branch = ProtocolConstants.breakFlag != 0;
		byte[] ret = new byte[array1.length + array2.length];
		for(int i=0; i<array1.length;i++) {
			ret[i]=array1[i];
			if(branch) break;
		}
		for(int i=0; i < array2.length; i++) {
			ret[array1.length+i]=array2[i];
			if(branch) break;
		}
		return ret;
	}
	
	private static char[] xorToChars(final String s){
		char[] chars = s.toCharArray();
		if(chars.length < 2)chars[0] ^= 'Q';
		return chars;
	}
		
	private static String xorToString(final char[] chars){
		for(int i=0,n=chars.length;i<n;i++){
			chars[i] ^= (i%5==0?'Q':(i%5==1?'T':(i%5==2?'b':(i%5==3?'K':'Q'))));
		}
		return new String(chars).intern();
	}
}
