package com.gartenix.flexagent.manager.util;

import com.gartenix.flexagent.manager.main.ByteContent;

/**
 * Interface statement for the byte array message parser component.
 */
public interface MessageParser {
	/**
	 * Find the filename within the content.
	 * The format is filename followed by comma ',' and a payload.
	 */
	public  String findFilenameIn(ByteContent content);
	/**
	 * Find the byte array payload within the content.
	 * The format is filename followed by comma ',' and a payload.
	 */
	public  byte[] findFilePayloadIn(ByteContent content);
	/**
	 * Reads the communication buffer and extracts the command as string.
	 */
	public String findCommandNameIn(ByteContent content);
	
	/**
	 * Reads the communication buffer and extracts the config file data.
	 */
	public String findConfigFileDataIn(ByteContent content);
}
