/*
 * Decodes Base64 text to bytes and turns them into a String using the platform default charset.
 */
package com.gartenix.flexagent.configuration;

import javax.xml.bind.DatatypeConverter;

public class Base64DecodingProcessor implements TextProcessor {

	@Override
	public String process(String text) {
		return new String(DatatypeConverter.parseBase64Binary(text));
	}

}
