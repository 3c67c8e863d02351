/*
 * Writes a configuration map whose values are typed as Object into the same tagged layout as
 * ConfigFileWriter. The file holds a root element, a general-properties section with one property
 * element per entry, then empty alias, user-parameter and performance-counter sections.
 * writeConfigFile emits the skeleton in fixed order and delegates each entry to
 * buildPropertyElement, which builds tags through openTag and closeTag and escapes values with
 * ConfigFileWriter.escape. Failures are reported as a RuntimeException naming the file.
 */
package com.gartenix.agent.java.util.configuration;

import com.gartenix.agent.java.enums.ConfigElement;
import com.gartenix.agent.java.enums.ConfigKey;
import java.io.BufferedWriter;
import java.io.FileWriter;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;

public class ObjectConfigFileWriter {
	
	/**
	 * Text placed before the file name in the exception writeConfigFile throws.
	 */
	private static final String errorPrefix;
	static { 
		errorPrefix = "Could not write the configuration file "; 
	}
	
	/**
	 * Creates or truncates the named file and writes entries in the map's iteration order; an
	 * empty map still produces every section.
	 */
	public void writeConfigFile(final String configFileName, Map<ConfigKey, Object> configurationMap) {
		// the writers are closed also when a write fails
		try (FileWriter configFile = new FileWriter(configFileName);
                BufferedWriter output = new BufferedWriter(configFile)) {
            
            output.write(openTag(ConfigElement.ROOT_ELEMENT));
            output.write(newlineIndent(1));
            output.write(openTag(ConfigElement.GENERAL_PROPERTIES_ELEMENT));
            output.write(newline());
            
            Iterator<Entry<ConfigKey, Object>> entries = configurationMap.entrySet().iterator();
            while (entries.hasNext()) {
               	Map.Entry<ConfigKey, Object> propPair = entries.next();
               	output.write(indent(2));
        		// Each value must already be a String: any other type throws ClassCastException,
        		// which the catch below turns into the RuntimeException. A null value passes the
        		// cast and is written as the text null.
        		final String value = (String) propPair.getValue();
				output.write(this.buildPropertyElement(propPair.getKey(), value, null, null));
           		output.write(newline());
            }
            
            output.write(indent(1));
            output.write(closeTag(ConfigElement.GENERAL_PROPERTIES_ELEMENT));
            
            // The trailing sections are always empty, each with its open and close tag on adjacent
            // lines at indent 1.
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
            
            // Closing here and again through try-with-resources has no effect beyond the first
            // close.
            output.flush();
            output.close();
            
            configFile.close();
        }
        catch (Exception ex) {
            // Every failure, I/O or otherwise, leaves only the prefix and file name in the
            // message.
            throw new RuntimeException(errorPrefix + configFileName);
        }
    }
	
	private String openTag(ConfigElement element) {
		// The empty string in front makes + a string concatenation of the ConfigElement constants'
		// text.
		return "" + ConfigElement.OPEN_BRACKET + element + ConfigElement.CLOSE_BRACKET;
	}
	
	private String closeTag(ConfigElement element) {
		return "" + ConfigElement.OPEN_BRACKET + ConfigElement.BACKSLASH + element + ConfigElement.CLOSE_BRACKET;
	}
	
	/**
	 * Produces a property block whose key, value, description and flag lines sit at indent 3 and
	 * whose closing tag returns to indent 2, matching the indent the caller wrote before it.
	 * Description and flag come from the key, and a null key fails at getDescription.
	 */
	private String buildPropertyElement(ConfigKey name, String value, String description, String flags){
		StringBuilder b = new StringBuilder();
		b.append(this.openTag(ConfigElement.PROP_ELEMENT));
		b.append(this.newlineIndent(3));

		b.append(this.openTag(ConfigElement.KEY_ELEMENT));
		b.append(name);
		b.append(this.closeTag(ConfigElement.KEY_ELEMENT));

		b.append(this.newlineIndent(3));

		b.append(this.openTag(ConfigElement.VALUE_ELEMENT));
		// Uses ConfigFileWriter's escaping so both writers emit values the same way, with &
		// escaped before < and >.
		b.append(ConfigFileWriter.escape(value));
		b.append(this.closeTag(ConfigElement.VALUE_ELEMENT));

		b.append(this.newlineIndent(3));
		b.append(this.openTag(ConfigElement.DESCRIPTION_ELEMENT));
		b.append(name.getDescription());
		b.append(this.closeTag(ConfigElement.DESCRIPTION_ELEMENT));

		b.append(this.newlineIndent(3));
		b.append(this.openTag(ConfigElement.FLAGS_ELEMENT));
		b.append(name.getFlag());
		b.append(this.closeTag(ConfigElement.FLAGS_ELEMENT));
		
		b.append(this.newlineIndent(2));			
		b.append(this.closeTag(ConfigElement.PROP_ELEMENT));
		
		return b.toString();
	}
	
	private String indent(int times) {
		// Appends TAB_SPACE once per level; a count of zero or less yields the empty string.
		String result="";
		for (int i =0; i<times; i++){
			result += ConfigElement.TAB_SPACE;
		}
		return result;
	}
	
	private String newline() {
		return ConfigElement.NEWLINE.toString();
	}
	
	private String newlineIndent(int times) {
		return this.newline() + this.indent(times);
	}	

	private static char[] decodeChars(String encodedString) {
		char[] encodedCharArray = encodedString.toCharArray();
		if (encodedCharArray.length < 2) {
			encodedCharArray[0] = (char) (encodedCharArray[0] ^ '\u0048');
		}
		return encodedCharArray;
	}

	// XOR each character with a five-entry key cycle
	private static String decodeString(char[] encodedString) {
		for (int i = 0; i < encodedString.length; i++) {
			int xorKey;
			switch (i % 5) {
				case 0:
					xorKey = '\u003a';
					break;
				case 1:
					xorKey = '\u002c';
					break;
				case 2:
					xorKey = '\u003e';
					break;
				case 3:
					xorKey = '\u007f';
					break;
				default:
					xorKey = '\u0048';
					break;
			}
			encodedString[i] = (char) (encodedString[i] ^ xorKey);
		}
		return new String(encodedString).intern();
	}
	
}
