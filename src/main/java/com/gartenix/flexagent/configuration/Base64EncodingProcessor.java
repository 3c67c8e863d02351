/*
 * Encodes the text's bytes, taken in the platform default charset, as a Base64 string.
 */
package com.gartenix.flexagent.configuration;

import javax.xml.bind.DatatypeConverter;

public class Base64EncodingProcessor implements TextProcessor {

	@Override
	public String process(String text) {
		return DatatypeConverter.printBase64Binary(text.getBytes());
	}

}
