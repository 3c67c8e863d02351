package com.gartenix.agent.java.util.configuration;

import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.StringWriter;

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

public class ConfigXml {
	

	private static final String[] strings = { 
															"no"
														, "indent"
														, "yes"
														, "omit-xml-declaration"
														, "prettyPrint"
														, "{http://xml.apache.org/xslt}indent-amount"
														, "writeConfigFileDocument"
														, "Could not write the configuration file"
														};
	private static AgentLogger LOGGER = AgentLogger.getLogger(ConfigXml.class);


	public static Document readConfigFileDocument(String configFile) throws Exception {
		File xmlFile = new File(configFile);
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// Do not resolve external entities
		factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		DocumentBuilder builder = factory.newDocumentBuilder();
		Document document = builder.parse(xmlFile);
		document.getDocumentElement().normalize();
		return document;
	}

	public static Document parseConfigFileDocument(String xml) throws Exception {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// Do not resolve external entities
		factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		DocumentBuilder builder = factory.newDocumentBuilder();	
		Document document = builder.parse(new ByteArrayInputStream(xml.getBytes()));
		document.getDocumentElement().normalize();
		return document;
	}

	public static String documentToXml(Document xmlDoc) throws Exception {
		DOMSource domSource = new DOMSource(xmlDoc);
		StringWriter writer = new StringWriter();
		StreamResult result = new StreamResult(writer);
		TransformerFactory tf = TransformerFactory.newInstance();
		Transformer transformer = tf.newTransformer();
		transformer.setOutputProperty(strings[3], strings[2]);
		transformer.setOutputProperty(strings[1], strings[0]);
		transformer.transform(domSource, result);
		return writer.toString();
	}
	
	public static String prettyPrint(String xml) {
	    try { 
	        TransformerFactory sfactory = SAXTransformerFactory.newInstance();
	        Transformer transformer = sfactory.newTransformer();
	        transformer.setOutputProperty(strings[1], strings[2]);
	        transformer.setOutputProperty(strings[5], "2");

	        SAXSource source = new SAXSource(new InputSource(new ByteArrayInputStream(xml.getBytes())));
	        StreamResult result = new StreamResult(new ByteArrayOutputStream());

	        transformer.transform(source, result);

	        ByteArrayOutputStream res = (ByteArrayOutputStream) result.getOutputStream();
	        return new String(res.toByteArray());
	    } catch(Exception e) {
	    	LOGGER.warn(strings[4],e.getMessage());
	        return xml; // at least return something.
	    }
	}
	public static void writeConfigFileDocument(Document document, String configFile) throws Exception {
		
		String xmlDocString = documentToXml(document);
		FileWriter fileWriter = null;
		BufferedWriter bufWriter = null;
		try {
			fileWriter = new FileWriter(configFile);
			bufWriter = new BufferedWriter(fileWriter);
			bufWriter.write(prettyPrint(xmlDocString));
		} catch (Exception e) {
			LOGGER.warn(strings[6], e.getMessage());
			throw new Exception(strings[7]);
		} finally {
			if (null != bufWriter) {
				try {
					bufWriter.close();
				} catch (Exception e) {
				}
			}
			if (null != fileWriter) {
				try {
					fileWriter.close();
				} catch (Exception e) {
				}
			}
		}
	}
	
	
	private static char[] toXorChars(String in) {
		char[] value = in.toCharArray();
		if (value.length < 2) {
			value[0] = (char) (value[0] ^ 0x4c);
		}
		return value;
	}

	// XOR-decodes an embedded string with a repeating five-value key
	private static String xorDecode(char[] chars) {
		int len = chars.length;
		for (int x = 0; x < len; x++) {
			switch (x % 5) {
			case 0:
				chars[x] ^= 6;
				break;
			case 1:
				chars[x] ^= 65;
				break;
			case 2:
				chars[x] ^= 0x4f;
				break;
			case 3:
				chars[x] ^= 66;
				break;
			default:
				chars[x] ^= 0x4c;
				break;
			}
		}
		return new String(chars).intern();
	}
	
	
}
