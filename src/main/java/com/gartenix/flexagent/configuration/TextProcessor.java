/*
 * One-method string transformation that ConfigurationTransformer applies to the text of each value
 * element.
 */
package com.gartenix.flexagent.configuration;

public interface TextProcessor {

	String process(String text);
}
