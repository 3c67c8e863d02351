/*
 * A FlexAgentException that takes no arguments and always carries the fixed default message, for
 * failures that need no specific text.
 */
package com.gartenix.flexagent.exceptions;

public class DefaultFlexAgentException extends FlexAgentException {
	private static final long serialVersionUID = -977420071800300352L;
	private static final String defaultMessage = "FlexAgent manager error";

	public DefaultFlexAgentException() {
		super(defaultMessage);
	}

	// First step of decoding the encoded string constant
	private static char[] toChars(String text) {
		char[] chars = text.toCharArray();
		if (chars.length < 2) {
			chars[0] ^= 0x3b;
		}
		return chars;
	}

	// XOR-decodes the characters with a repeating five-value key
	private static String decode(char[] chars) {
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
				case 0:
					key = 25;
					break;
				case 1:
					key = 34;
					break;
				case 2:
					key = 7;
					break;
				case 3:
					key = 88;
					break;
				default:
					key = 59;
					break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}
}
