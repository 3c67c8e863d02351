package com.gartenix.agent.java.util.protocol;

import java.nio.charset.Charset;

/**
 * Constants of the agent communication protocol
 *
 */
public class ProtocolConstants {
	
	public static final String PREFIX = "FSC_";
	public static final String FULL_PREFIX = "FSCD\u0001";
	public static final String GET_ACTIVE_CHECKS = "FSC_GET_ACTIVE_CHECKS";

	public static final String LENGTH_PREFIX = ""; // no space
	public static final int LENGTH_LENGTH = 8;

	public static final String MESSAGE_PREFIX = "FSCD\u0001";

	public static final int MESSAGE_PREFIX_LENGTH =  MESSAGE_PREFIX.length();
	public static final int MESSAGE_PREFIX_AND_LENGTH_PREFIX_LENGTH =  MESSAGE_PREFIX_LENGTH + LENGTH_PREFIX.length();

	public static final int TOTAL_HEADER_LENGTH =  MESSAGE_PREFIX_LENGTH + LENGTH_PREFIX.length() + LENGTH_LENGTH;
	
	public static final String NOTSUPPORTED_SUFFIX = "NOTSUPPORTED";
	public static final String ERROR_SUFFIX = "ERROR";
	public static final String EOF = "FSC_EOF";
	
	public static final String NOTSUPPORTED = "FSC_NOTSUPPORTED";
	public static final String ERROR = "FSC_ERROR";
	
	public static final Charset DEFINED_CHARSET = Charset.availableCharsets().get("UTF-8");

	public static int breakFlag;
	
	private static char[] xorToChars(final String s){
		char[] chars = s.toCharArray();
		if(chars.length < 2)chars[0] ^= 'z';
		return chars;
	}
		
	private static String xorToString(final char[] chars){
		for(int i=0,n=chars.length;i<n;i++){
			chars[i] ^= (i%5==0?')':(i%5==1?'6':(i%5==2?'\u0006':(i%5==3?'q':'z'))));
		}
		return new String(chars).intern();
	}
}
