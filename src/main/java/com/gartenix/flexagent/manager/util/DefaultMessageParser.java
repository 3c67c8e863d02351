/*
 * Splits a request held as bytes, shaped like name(filename,payload) or name(data), by finding the
 * '(', ',' and ')' bytes and copying the bytes between them. Each finder reads the whole content
 * independently of the others and throws PayloadException when its delimiters are missing.
 */
package com.gartenix.flexagent.manager.util;

import com.gartenix.flexagent.exceptions.PayloadException;
import com.gartenix.flexagent.manager.main.ByteContent;

import java.util.Arrays;

public class DefaultMessageParser implements MessageParser {
	/**
	 * Indexed by the finders: 0 command, 1 payload, 2 config data, 3 filename; entries ending in
	 * ': ' get the raw request text appended.
	 */
	private final static String[] errorMessages = { "No command name in the request: ", "No file payload in the request",
			"No configuration data in the request: ", "No file name in the request: ", };

	/**
	 * The filename lies between the first '(' and the first ',' or, without a
	 * comma, the first ')'.
	 */
	@Override
	public String findFilenameIn(ByteContent content) {
		byte[] orig = content.getAsBytes();
		String filename = null;
		int start = indexOf(orig, '(');
		// The comma is found from the start of the buffer: in "put(a.zip,DATA)" end is 9, giving
		// "a.zip"; in "unzip(a.zip)" there is no comma and the ')' at 11 ends the name.
		int end = indexOf(orig, ',');
		if(end==-1){
			end = indexOf(orig, ')');
		}
		if (start >= 0 && end >= 0) {
			filename = new String(copyRange(orig, start + 1, end));
		} else {
			throw new PayloadException(errorMessages[3] + new String(orig));
		}

		return filename;

	}

	@Override
	public byte[] findFilePayloadIn(ByteContent content) {
		byte[] payload = null;
		byte[] orig = content.getAsBytes();
		int start = indexOf(orig, ',');
		// Taking the last ')' lets the payload contain ')' bytes; "put(a.zip,DATA)" yields bytes
		// 10 to 13, "DATA".
		int end = lastIndexOf(orig, ')');
		if (start >= 0 && end >= 0) {
			payload = copyRange(orig, start + 1, end);
		} 

		if (null == payload) {
			throw new PayloadException(errorMessages[1]);
		}

		return payload;
	}

	@Override
	public String findCommandNameIn(ByteContent content){
		byte[] orig = content.getAsBytes();
		String commandName = null;
		int start = 0;
		int end = indexOf(orig, '(');

		// end > 0 rejects both a missing '(' (-1) and an empty name when '(' is the first byte.
		if (end > 0) {
			commandName = new String(copyRange(orig, start, end));
		} else {
			throw new PayloadException(errorMessages[0] + new String(orig));
		}
		
		return commandName;
	}

	@Override
	public String findConfigFileDataIn(ByteContent content){
		byte[] orig = content.getAsBytes();
		String configData = null;
		int start = indexOf(orig, '(');
		int end = lastIndexOf(orig, ')');
		// The outermost parentheses are used, so "cfg(a(b))" yields "a(b)".
		if (start >= 0 && end > start) {
			configData = new String(copyRange(orig, start + 1, end));
		} else {
			throw new PayloadException(errorMessages[2] + content.getAsString());
		}
		
		return configData;
	}

	private int indexOf(byte[] orig, char ch) {
		int answer = -1;
		for (int i = 0; i < orig.length; ++i) {
			if (orig[i] == ch) {
				answer = i;
				break;
			}
		}

		return answer;
	}

	private int lastIndexOf(byte[] orig, char ch) {
		int answer = -1;
		for (int i = orig.length - 1; i >= 0; --i) {
			if (orig[i] == ch) {
				answer = i;
				break;
			}
		}

		return answer;
	}

	private byte[] copyRange(byte[] orig, int start, int end) {
		return Arrays.copyOfRange(orig, start, end);
	}

	private static char[] toMaskedChars(String ins) {
		char[] chars = ins.toCharArray();

		if (chars.length < 2) {
			chars[0] = (char) (chars[0] ^ 83);
		}
		return chars;
	}

	private static String unmaskString(char[] masked) {
		for (int i = 0, len = masked.length; i < len; i++) {
			masked[i] = (char) (masked[i] ^ ((i % 5 == 0) ? 120 : (i % 5 == 1) ? 64 : (i % 5 == 2) ? 48 : (i % 5 == 3) ? 74 : 83));
		}

		return new String(masked).intern();
	}

}
