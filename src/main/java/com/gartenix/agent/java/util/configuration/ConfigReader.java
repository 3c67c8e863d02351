/*
 * Loads an XML configuration file into a caller-supplied map keyed by ConfigKey. read gets a
 * parsed Document from XmlConfigHelper and checks the root element's name. It then hands the node
 * lists of four sections, one after another, to loadProperties. loadProperties has parseProperties
 * collect one ConfigurationItem per prop element, then puts each usable key and value into the
 * map. Because the sections are applied in a fixed order, a key that appears again in a later
 * section overwrites the earlier value. Every failure reaches the caller as a RuntimeException
 * that names the file.
 */
package com.gartenix.agent.java.util.configuration;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import com.gartenix.agent.java.enums.ConfigElement;
import com.gartenix.agent.java.enums.ConfigKey;
import com.gartenix.agent.java.main.exceptions.AgentSendException;
import com.gartenix.agent.java.util.NumberConverter;

public class ConfigReader
	implements IConfigReader
{
	/**
	 * Messages picked by index: 0 prefixes every failure from read, 1 reports a wrong root
	 * element, 2 reports a non-prop element inside a section, and 3 reports a repeated section.
	 */
	private static final String[] messages = new String[] {
			"Could not read the configuration file ",
			"Unexpected root element <",
			"Unexpected element in a property section",
			"A property section appears more than once",
			};

	/**
	 * Returns true only for a non-null, non-empty string, so a value of a single space counts as
	 * specified.
	 */
	public boolean valueIsSpecified(String value)
	{
		if(null != value && value.length() > 0)
		{
			return (true);
		}

		return (false);
	}

	@Override
	public void read(String filename, Map<ConfigKey, Object> keys)
	{
		try
		{
			Document configXml = XmlConfigHelper.readConfigFileDocument(filename);

			// The mismatch is thrown inside the try, so the catch below wraps it once more. A root
			// of <foo> in cfg.xml therefore ends up as messages[0] + "cfg.xml " + messages[1] +
			// "foo>".
			if(!ConfigElement.ROOT_ELEMENT.toString().equals(configXml.getDocumentElement().getNodeName()))
			{
				throw (new RuntimeException(messages[1] + configXml.getDocumentElement().getNodeName() + ">"));
			}

			// The order of these four calls sets precedence: a key found in both general
			// properties and perf counters keeps the perf-counter value.
			loadProperties(configXml.getElementsByTagName(ConfigElement.GENERAL_PROPERTIES_ELEMENT.toString()), keys);
			loadProperties(configXml.getElementsByTagName(ConfigElement.ALIASES_ELEMENT.toString()), keys);
			loadProperties(configXml.getElementsByTagName(ConfigElement.USERPARAMETERS_ELEMENT.toString()), keys);
			loadProperties(configXml.getElementsByTagName(ConfigElement.PERFCOUNTERS_ELEMENT.toString()), keys);
		}
		catch(Exception e)
		{
			// Only the message text is kept, not the exception as a cause. Parse errors, a wrong
			// root and duplicate sections all arrive here as the same exception type.
			throw (new RuntimeException(messages[0] + filename + " "  + e.getMessage()));
		}

	}

	/**
	 * Fills the map from one section: it parses the section into items first, then copies them
	 * into the map.
	 */
	protected void loadProperties(NodeList properties, Map<ConfigKey, Object> keys)
	{
		int flag = XmlConfigHelper.invocationCount;
		List<ConfigurationItem> cfgElements = new ArrayList<ConfigurationItem>();
		parseProperties(properties, cfgElements);
		for(ConfigurationItem cfgEntry : cfgElements)
		{
			// Items with no key element, or with empty key text, are skipped. An item with a key
			// but no value element is put with a null value.
			if(null != cfgEntry.getKey() && !cfgEntry.getKey().isEmpty())
			{
				try
				{
					// ConfigKey.fromString throws AgentSendException for a name it does not
					// accept. That exception is swallowed, so such a property is ignored without
					// any report.
					keys.put(ConfigKey.fromString(cfgEntry.getKey()), cfgEntry.getValue());
				}
				catch(AgentSendException e)
				{
				}
			}

			if(0 != flag)
			{
				break;
			}
		}

	}

	/**
	 * Adds one ConfigurationItem per prop element of the section to cfgElements. A null or empty
	 * node list adds nothing.
	 */
	protected void parseProperties(NodeList properties, List<ConfigurationItem> cfgElements)
	{
		int flag = XmlConfigHelper.invocationCount;
		if(null != properties)
		{
			// getElementsByTagName searches the whole document, so two sections with the same tag
			// anywhere make the length 2 and trigger this error.
			if(properties.getLength() > 1)
			{
				throw (new RuntimeException(messages[3]));
			}

			if(properties.getLength() > 0)
			{
				NodeList props = properties.item(0).getChildNodes();

				if(null != props)
				{
					for(int i = 0; i < props.getLength(); ++i)
					{
						Node propNode = props.item(i);

						// Text and comment nodes between prop elements, such as whitespace, are
						// passed over. Only element children are checked.
						if(Node.ELEMENT_NODE == propNode.getNodeType())
						{
							// Any element child other than prop aborts the whole read. It is not
							// skipped.
							if(!ConfigElement.PROP_ELEMENT.toString().equals(propNode.getNodeName()))
							{
								throw (new RuntimeException(messages[2]));
							}

							ConfigurationItem cfgEntry = new ConfigurationItem();
							// Walks the prop's children. Unknown child elements are ignored, and a
							// repeated key or value element overwrites the earlier one.
							Node childNode = propNode.getFirstChild();
							while(null != childNode)
							{
								if(Node.ELEMENT_NODE == childNode.getNodeType())
								{
									if(ConfigElement.KEY_ELEMENT.toString().equals(childNode.getNodeName()))
									{
										cfgEntry.setKey(childNode.getTextContent());
									}
									else if(ConfigElement.VALUE_ELEMENT.toString().equals(childNode.getNodeName()))
									{
										cfgEntry.setValue(childNode.getTextContent());
									}
									else if(ConfigElement.DESCRIPTION_ELEMENT.toString().equals(childNode.getNodeName()))
									{
										cfgEntry.setDescription(childNode.getTextContent());
									}
									else if(ConfigElement.FLAGS_ELEMENT.toString().equals(childNode.getNodeName()))
									{
										// Flags are stored as an int, converted through
										// NumberConverter with 0 as its second argument.
										cfgEntry.setFlags(NumberConverter.convertToInt(childNode.getTextContent(), 0));
									}
								}
								childNode = childNode.getNextSibling();
								if(0 != flag)
								{
									break;
								}
							}

							// The item is added even without a key; loadProperties drops such
							// items later.
							cfgElements.add(cfgEntry);
						}

						if(0 != flag)
						{
							break;
						}
					}
				}
			}
		}
		return;
	}


	
	/**
	 * Transform a masked char array into a string
	 * For each character in the char array checks the position of the character in the string 
	 * and does a xor with the determined xor value.
	 * Every xor value is chosen by the position mod 5
	 * @returnthe deobfuscated string 
	 */
	private static String unmaskString(char[] obfuscatedChars)
	{
		char[] deobfuscatedChars = obfuscatedChars;
		for(int i = 0; i<deobfuscatedChars.length;i++)
		{
			deobfuscatedChars[i] ^= (i%5 == 0) ? 52 : (i%5 == 1) ? 31 : (i%5 == 2) ? 8 : (i%5 == 3) ? 110 : 104 ;
		}
		return (new String(deobfuscatedChars)).intern();
	}
	
	/**
	 * Get the char array for a string which is to be obfuscated
	 * In this case also one(!) single char can be deobfuscated by xor'ing with 0x68.
	 */
	private static char[] toMaskedChars(String normalString) {
		char[] chars = normalString.toCharArray();
		if (chars.length < 2) {
			chars[0] ^= (byte) 104;
		}
		return chars;
	}
}
