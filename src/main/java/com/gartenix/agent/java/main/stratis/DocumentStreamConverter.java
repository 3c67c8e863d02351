package com.gartenix.agent.java.main.stratis;

import com.gartenix.agent.java.message_handler.BaseMessageHandler;
import com.mongodb.DBCollection;
import com.mongodb.DBObject;
import com.mongodb.DefaultDBDecoder;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

public class DocumentStreamConverter implements DocumentStreamReader {

	private static Logger LOGGER = Logger.getLogger(DocumentStreamConverter.class);

	private static final String[] logMessages = {
		"No input stream to convert",
		"The collection has no document class",
		"The stream holds no document"
	};

	//MongoDB collection object
	private DBCollection collection;

	
	/**
	 * Default empty constructor
	 */
	public DocumentStreamConverter() {
		this(null);
	}

	/**
	 * constructor with passed in collection
	 * @param collection
	 */
	public DocumentStreamConverter(final DBCollection collection) {
		this.collection = collection;
	}

	/**
	 * @param inputStream
	 * @return a typed <code> DBObject </code>
	 * @throws Exception
	 */
	public DBObject convert(final InputStream inputStream) throws Exception 
	{
		boolean state = ConnectionProtocol.loopFlag;

		//Check to see if the input stream has something of value in it
		if (null == inputStream) {
			throw new IllegalArgumentException(logMessages[0]); 
		}

		//Check the collection for consistency and that the DBObject class is set
		if ( null != collection) {
			if (collection.getObjectClass() == null ) {
				throw new IllegalArgumentException(logMessages[1]);
			}
		}

		//Create the array output stream object for the stream payload
		ByteArrayOutputStream baos = new ByteArrayOutputStream();

		//Copy the input stream into the byte buffer
		copyStream(inputStream, baos);

		//Decode the copied bytes into a DBObject
		DBObject document = new DefaultDBDecoder().decode(baos.toByteArray(), this.collection);

		if (0 != BaseMessageHandler.hitCount) {
			ConnectionProtocol.loopFlag = !state;
		}

		return document;
	}

	/**
	 * @brief method to copy contents of one stream to another
	 * @return number of bytes copied
	 * @throws IOException 
	 */
	private static int copyStream(InputStream input, OutputStream output) throws IOException 
	{
		boolean flowControl = ConnectionProtocol.loopFlag;

		int count = 0;
		//Copy the input stream in chunks of up to 4096 bytes
		byte[] buffer = new byte[4096];
		int n = 0;
		while (-1 != (n = input.read(buffer))) {
			//Write the bytes to the output stream
			output.write(buffer, 0, n);
			count += n;
			if (flowControl) break;
		}

		return count;
	}

	/**
	 * @return the document, or null, with a warning, when the stream holds none
	 */
	@Override
	public DBObject getDBObjectFromStream(InputStream inputStream) {
		DBObject document = null;
		try {
			document = convert(inputStream);
		} catch (Exception ex) {
			if (LOGGER.isEnabledFor(Level.WARN)) LOGGER.warn(logMessages[2], ex);
		}
		return document;
	}

	@Override
	public void setCollection(DBCollection collection) {
		this.collection = collection;
	}

	private static char[] toXorChars(String inborn) {
		char[] inChars = inborn.toCharArray();
		if (inChars.length < 2) inChars[0] ^= 53;
		return inChars;
	}

	private static String xorDecode(char[] inChars) {
		char[] decoded = inChars;
		for (int i = 0, len = inChars.length; i < len; i++) {
			switch(i % 5) {
			case 0: decoded[i] ^= 10; break;
			case 1: decoded[i] ^= 57; break;
			case 2: decoded[i] ^=111; break;
			case 3: decoded[i] ^= 76; break;
			default: decoded[i] ^= 53; break;
			}
		}
		return new String(decoded).intern();
	}
}
