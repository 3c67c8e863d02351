/*
 * Static helpers that turn configuration XML into a DOM Document and back. readConfigFileDocument
 * and parseConfigFileDocument build a DocumentBuilder that does not resolve external entities,
 * parse a file or a string, and normalize the root element. For saving, writeConfigFileDocument
 * turns the Document into a string with documentToXml, re-indents it with prettyPrint and writes
 * it to the file as UTF-8. prettyPrint never throws; on failure it gives back its input. The other
 * methods pass exceptions to the caller.
 */
package com.gartenix.agent.java.util.configuration;

import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.sax.SAXSource;
import javax.xml.transform.sax.SAXTransformerFactory;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;

import com.gartenix.agent.java.util.logging.AgentLogger;

public class XmlConfigHelper
{
	/**
	 * Shared by prettyPrint and writeConfigFileDocument, which both log warnings through it.
	 */
	private static AgentLogger LOGGER = AgentLogger.getLogger(XmlConfigHelper.class);
	public static int invocationCount = 0;
	
	/**
	 * Read by index: 0 is the error text on a failed write, 1 and 2 are warning tags, 3 and 7 are
	 * output property names with 4 or 6 as values, and 5 sets the indent width.
	 */
	private static final String[] strings = 
			new String[] {
			"Could not write the configuration file",
			"writeConfigFileDocument",
			"prettyPrint",
			"indent",
			"yes",
			"{http://xml.apache.org/xslt}indent-amount",
			"no",
			"omit-xml-declaration" };

	public static Document readConfigFileDocument(String filename)
		throws Exception
	{
		File xmlFile = new File(filename);
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// external entities are not resolved while parsing
		factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		DocumentBuilder builder = factory.newDocumentBuilder();
		// Parse and I/O errors are not caught here. They propagate to the caller, which for
		// ConfigReader.read becomes a RuntimeException.
		Document document = builder.parse(xmlFile);
		// Normalizing merges adjacent text nodes and drops empty ones below the root before
		// callers walk the children.
		document.getDocumentElement().normalize();
		return(document);
	}

	public static Document parseConfigFileDocument(String xmlString)
		throws Exception
	{
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// external entities are not resolved while parsing
		factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		DocumentBuilder builder = factory.newDocumentBuilder();
		// The string is turned into UTF-8 bytes, so the parser reads bytes rather than characters.
		Document document = builder.parse(new ByteArrayInputStream(xmlString.getBytes(StandardCharsets.UTF_8)));
		document.getDocumentElement().normalize();
		return (document);
	}

	public static String documentToXml(Document document)
		throws Exception
	{
		DOMSource domSource = new DOMSource(document);
		StringWriter writer = new StringWriter();
		StreamResult result = new StreamResult(writer);
		TransformerFactory transformerFactory = TransformerFactory.newInstance();
		Transformer transformer = transformerFactory.newTransformer();
		// Index 7 with 4 leaves out the XML declaration, and index 3 with 6 turns indentation off.
		// Output is compact; prettyPrint adds indentation later.
		transformer.setOutputProperty(strings[7], strings[4]); //$NON-NLS-1$ 
		transformer.setOutputProperty(strings[3], strings[6]); //$NON-NLS-1$ 
		transformer.transform(domSource, result);
		return (writer.toString());
	}

	/**
	 * Re-serializes the XML through a SAX source with indentation on, at a width of 2. On any
	 * failure it logs the message and returns the input unchanged.
	 */
	public static String prettyPrint(String xml)
	{
		try
		{
			TransformerFactory transformerFactory = SAXTransformerFactory.newInstance();
			Transformer serializer;
			serializer = transformerFactory.newTransformer();
			serializer.setOutputProperty(strings[3], strings[4]);

			serializer.setOutputProperty(strings[5], "2"); //$NON-NLS-1$

			SAXSource xmlSource;
			xmlSource = new SAXSource(new InputSource(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8))));
			StreamResult res = new StreamResult(new ByteArrayOutputStream());

			serializer.transform(xmlSource, res);
			// The output stream is a ByteArrayOutputStream, so the cast holds. Its bytes are
			// decoded as UTF-8, the default output encoding for XML.
			return (new String(((ByteArrayOutputStream)res.getOutputStream()).toByteArray(), StandardCharsets.UTF_8));
		}
		catch(Exception ex)
		{
			LOGGER.warn(strings[2], ex.getMessage());
			return (xml);
		}
	}

	public static void writeConfigFileDocument(Document document, String filename)
		throws Exception
	{
		// Runs outside the try, so a serialization error reaches the caller as-is rather than as
		// the generic write error.
		String configXml = documentToXml(document);
		FileWriter fileWriter = null;
		BufferedWriter bufferedWriter = null;
		try
		{
			// Opening the writer truncates any existing file, so a failed write can leave it empty
			// or partial.
			fileWriter = new FileWriter(filename, StandardCharsets.UTF_8);
			bufferedWriter = new BufferedWriter(fileWriter);
			bufferedWriter.write(prettyPrint(configXml));
			// a failing flush fails the save; the close below drops its errors
			bufferedWriter.flush();
		}
		catch(Exception ex)
		{
			LOGGER.warn(strings[1], ex.getMessage());
			// The caller gets only the fixed message; the cause is only seen in the log.
			throw (new Exception(strings[0]));
		}
		finally
		{
			// Closing the BufferedWriter also closes the FileWriter. The second close below then
			// does nothing, and both closes run in order without masking the main error.
			if(null != bufferedWriter)
			{
				try
				{
					bufferedWriter.close();
				}
				catch(Exception closeEx)
				{

				}
			}
			if(null != fileWriter)
			{
				try
				{
					fileWriter.close();
				}
				catch(Exception closeEx)
				{

				}
			}
		}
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
			deobfuscatedChars[i] ^= (i%5 == 0) ? 117 : (i%5 == 1) ? 83 : (i%5 == 2) ? 125 : (i%5 == 3) ? 36 : 54 ;
		}
		return (new String(deobfuscatedChars)).intern();
	}
	
	/**
	 * Get the char array for a string which is to be obfuscated
	 * In this case also one(!) single char can be deobfuscated by xor'ing with 0x36.
	 */
	private static char[] toMaskedChars(String normalString) {
		char[] chars = normalString.toCharArray();
		if (chars.length < 2) {
			chars[0] ^= (byte) 54;
		}
		return chars;
	}
}
