/*
 * Writes a map of configuration keys and string values to a tagged text file. A root element wraps
 * a general-properties section with one property element per map entry, followed by empty alias,
 * user-parameter and performance-counter sections. writeConfigFile emits this skeleton in a fixed
 * order and hands each entry to buildPropertyElement, which builds tags with openTag, closeTag,
 * escape and the indentation helpers. Tag names, brackets, tab and newline text all come from
 * ConfigElement constants, and any failure while writing surfaces as a RuntimeException naming the
 * file.
 */
package com.gartenix.agent.java.util.configuration;

import com.gartenix.agent.java.enums.ConfigElement;
import com.gartenix.agent.java.enums.ConfigKey;
import java.io.BufferedWriter;
import java.io.FileWriter;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;

public class ConfigFileWriter  {

	/**
	 * Message prefix for the RuntimeException thrown by writeConfigFile; the file name is appended
	 * to it.
	 */
	private static final String errorPrefix;
	static { 
		errorPrefix = "Could not write the configuration file ";
	} 
	

	/**
	 * Creates or truncates the named file and writes the whole document in one pass. Entries
	 * appear in the map's own iteration order, so only a sorted or insertion-ordered map gives a
	 * stable file. An empty map still yields every section, with general properties holding no
	 * property elements.
	 */
	public void writeConfigFile(String configFileName, Map<ConfigKey, String> configurationMap) {

        Iterator <Entry<ConfigKey, String>> entries;
        
        // the writers are closed also when a write fails
        try (FileWriter configFile = new FileWriter(configFileName);
                BufferedWriter output = new BufferedWriter(configFile)) {

            output.write(openTag(ConfigElement.ROOT_ELEMENT));
            output.write(newlineIndent(1));
            output.write(openTag(ConfigElement.GENERAL_PROPERTIES_ELEMENT));
            output.write(newline());
            
            entries = configurationMap.entrySet().iterator();
            while (entries.hasNext()) {
               	Map.Entry<ConfigKey, String> propPair = entries.next();
               	output.write(indent(2));
        		// A null key makes buildPropertyElement throw at getDescription, which ends in the
        		// RuntimeException below; a null value is written as the text null.
        		output.write(buildPropertyElement(propPair.getKey(), propPair.getValue(), null, null));
           		output.write(newline());
            }

            output.write(indent(1));
            output.write(closeTag(ConfigElement.GENERAL_PROPERTIES_ELEMENT));

            // The three trailing sections are always empty: each open tag and its close tag sit on
            // consecutive lines at indent level 1.
            output.write(newlineIndent(1));
            output.write(openTag(ConfigElement.ALIASES_ELEMENT));
            output.write(newlineIndent(1));
            output.write(closeTag(ConfigElement.ALIASES_ELEMENT));
            output.write(newlineIndent(1));
            output.write(openTag(ConfigElement.USERPARAMETERS_ELEMENT));
            output.write(newlineIndent(1));
            output.write(closeTag(ConfigElement.USERPARAMETERS_ELEMENT));
            output.write(newlineIndent(1));
            output.write(openTag(ConfigElement.PERFCOUNTERS_ELEMENT));
            output.write(newlineIndent(1));
            output.write(closeTag(ConfigElement.PERFCOUNTERS_ELEMENT));
            output.write(newline());
            output.write(closeTag(ConfigElement.ROOT_ELEMENT));

            // Closing here and again through try-with-resources does no harm, since closing an
            // already closed writer has no effect.
            output.flush();
            output.close();

            configFile.close();
        } catch (Exception ex) {
        	// Every exception, whether an I/O error or a runtime failure while building an entry,
        	// is replaced by an unchecked exception whose message is just the prefix plus the file
        	// name.
        	throw new RuntimeException(errorPrefix + configFileName);
        }
    }

	private String openTag(ConfigElement element) {
		// The leading empty string makes + a string concatenation of the constants' text; two
		// non-String operands could not be added otherwise.
		return "" + ConfigElement.OPEN_BRACKET + element + ConfigElement.CLOSE_BRACKET;
	}

	private String closeTag(ConfigElement element) {
		// The closing form puts the BACKSLASH constant between the opening bracket and the element
		// name.
		return "" + ConfigElement.OPEN_BRACKET + ConfigElement.BACKSLASH + element + ConfigElement.CLOSE_BRACKET;
	}

	
	/**
	 * Builds one property block with key, escaped value, description and flag each on its own line
	 * at indent 3. The closing property tag goes back to indent 2 to line up with the opening tag
	 * the caller indented. Description and flag text come from the ConfigKey itself, and only the
	 * value passes through escape.
	 */
	private String buildPropertyElement(ConfigKey name, String value, String description, String flags){
		StringBuilder b = new StringBuilder();
		b.append(openTag(ConfigElement.PROP_ELEMENT));
		b.append(newlineIndent(3));
		b.append(openTag(ConfigElement.KEY_ELEMENT));
		b.append(name);
		b.append(closeTag(ConfigElement.KEY_ELEMENT));
		b.append(newlineIndent(3));
		b.append(openTag(ConfigElement.VALUE_ELEMENT));
		b.append(escape(value));
		b.append(closeTag(ConfigElement.VALUE_ELEMENT));
		b.append(newlineIndent(3));
		b.append(openTag(ConfigElement.DESCRIPTION_ELEMENT));
		b.append(name.getDescription());
		b.append(closeTag(ConfigElement.DESCRIPTION_ELEMENT));
		b.append(newlineIndent(3));
		b.append(openTag(ConfigElement.FLAGS_ELEMENT));
		b.append(name.getFlag());
		b.append(closeTag(ConfigElement.FLAGS_ELEMENT));
		b.append(newlineIndent(2));			
		b.append(closeTag(ConfigElement.PROP_ELEMENT));
		return b.toString();
	}

	/** Escapes the markup characters of a value, so that it reads back as written. */
	public static String escape(String value) {
		// Ampersands are replaced first so the entities added for angle brackets are not escaped
		// again; for example a<b&c becomes a&lt;b&amp;c. String.valueOf turns a null value into
		// the text null instead of throwing.
		return String.valueOf(value).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	private String indent(int times) {
		// Joins TAB_SPACE once per level; a count of zero or less returns the empty string.
		String result="";
		for (int i =0; i<times; i++){
			result=result+ConfigElement.TAB_SPACE;
		}
		return result;
	}

	private String newline() {
		return ConfigElement.NEWLINE.toString();
	}

	/**
	 * Starts a new line indented to the given level, used between sibling tags.
	 */
	private String newlineIndent(int times) {
		return newline() + indent(times);
	}	
	
	private static char[] decodeChars(String encodedString) {
		char[] encodedCharArray = encodedString.toCharArray();
		if (!(1 < encodedCharArray.length)) {
			encodedCharArray[0] = (char) (encodedCharArray[0] ^ '\u0039');
		}

		return encodedCharArray;
	}

	private static String decodeString(char[] encodedString) {
		int xorKey = 1;
		int keyType = 5;
		
		for (int i = 0, length = encodedString.length; length > i; i++) {
			int index = i % keyType;
			switch (index) {
				case 0:
					xorKey = '\u0038';
					break;
				case 1:
					xorKey = '\u0033';
					break;
				case 2:
					xorKey = '\u002e';
					break;
				case 3:
					xorKey = '\u0063';
					break;
				default:
					xorKey = '\u0039';
					break;
			}
			char decodedChar = (char) (encodedString[i] ^ xorKey);
			encodedString[i] = decodedChar;
		}

		// Convert encoded char array to String, intern and return it
		String decodedString = new String(encodedString).intern();

		return decodedString;
	}
}
