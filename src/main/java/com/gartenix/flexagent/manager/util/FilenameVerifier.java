package com.gartenix.flexagent.manager.util;

/**
 * Checks whether a specified filename is acceptable for the tool.
 */
public interface FilenameVerifier {
	/**
	 * @param filename - the filename to check
	 */
	public void verifyFilename(String filename, boolean requireToken);
}
