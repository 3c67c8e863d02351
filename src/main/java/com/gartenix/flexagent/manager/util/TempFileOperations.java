package com.gartenix.flexagent.manager.util;

/**
 * The operations that the tool can conduct
 */
public interface TempFileOperations {
	public void cleanTempDirectory();
	public void startFile(String filename, byte[] payload);
	public void appendFile(String filename, byte[] payload);
	public void unzipFile(String filename);
	public void executeUpgradeScript();
}
