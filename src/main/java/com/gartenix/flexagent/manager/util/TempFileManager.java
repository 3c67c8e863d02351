/*
 * Manages a temp directory under the manager's installation root, where a file is received in
 * chunks, unpacked and an upgrade script run. The checks imply an order: cleanTempDirectory, then
 * startFile once per name, appendFile for later chunks (it requires the file to exist), then
 * unzipFile and executeUpgradeScript. Each path built from a request filename or zip entry name
 * must stay inside the temp directory after normalization. Failures surface as PayloadException,
 * with log tags and message text taken from the strings table.
 */
package com.gartenix.flexagent.manager.util;

import com.gartenix.agent.java.util.SystemInfo;
import com.gartenix.agent.java.enums.ConfigKey;
import com.gartenix.agent.java.main.exceptions.ArchDetectionException;
import com.gartenix.agent.java.util.configuration.DefaultConfiguration;
import com.gartenix.agent.java.util.logging.AgentLogger;
import com.gartenix.agent.java.util.process.single_cmd.CommandExecutor;
import com.gartenix.flexagent.exceptions.PayloadException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.apache.log4j.Level;

public class TempFileManager implements TempFileOperations {
	public static final String DEFAULT_WINDOWS_INSTALLDIR_32;

	public static final String DEFAULT_WINDOWS_INSTALLDIR_64;

	public static final String DEFAULT_NON_WINDOWS_INSTALLDIR;

	public static final String TEMP;

	public static final String DEFAULT_WINDOWS_UPGRADE_SCRIPT_NAME;

	public static final String DEFAULT_NON_WINDOWS_UPGRADE_SCRIPT_NAME;

	/**
	 * Log tags and message fragments filled once by the static block; index 13 is the system
	 * property name read for the path separator.
	 */
	private static final String[] strings;

	static {
		String[] tmp = new String[29];
		DEFAULT_NON_WINDOWS_INSTALLDIR = "/opt/gartenix/agent_manager";
		DEFAULT_WINDOWS_UPGRADE_SCRIPT_NAME = "upgrade.bat";
		DEFAULT_NON_WINDOWS_UPGRADE_SCRIPT_NAME = "upgrade.sh";
		DEFAULT_WINDOWS_INSTALLDIR_32 = "C:\\Program Files\\firescope\\agent_manager";
		TEMP = "temp";
		DEFAULT_WINDOWS_INSTALLDIR_64 = "C:\\Program Files (x86)\\firescope\\agent_manager";
		tmp[23] = "";
		tmp[22] = "chmod +x ";
		tmp[20] = "executeUpgradeScriptPermission";
		tmp[21] = "Could not run ";
		tmp[25] = "File ";
		tmp[19] = "Command output: ";
		tmp[26] = " does not exist";
		tmp[16] = "unzipFile";
		tmp[17] = "Could not unpack ";
		tmp[15] = " into ";
		tmp[14] = ": ";
		tmp[24] = "executeUpgradeScript";
		tmp[13] = "file.separator";
		tmp[11] = "Temp directory ";
		tmp[10] = " is not writable";
		tmp[12] = "Temp path ";
		tmp[27] = "Could not create ";
		tmp[28] = " is outside the temp directory";
		tmp[9] = " is not a directory";
		tmp[6] = "done";
		tmp[7] = "cleanTempDirectory";
		tmp[8] = "Could not create the temp directory ";
		tmp[18] = "startFile";
		tmp[2] = "Done: ";
		tmp[3] = "writeBytes";
		tmp[4] = "appendFile";
		tmp[0] = "Start: ";
		tmp[1] = "Could not write ";
		tmp[5] = "start";
		strings = tmp;
	}

	private static final AgentLogger LOGGER = AgentLogger.getLogger(TempFileManager.class);

	/**
	 * Configured value, or the platform default from resolveInstallDir; every temp path is derived
	 * from it.
	 */
	private final String managerInstallRoot = DefaultConfiguration.getInstance()
			.getValueAsString(ConfigKey.MANAGER_INSTALLATION_ROOT, resolveInstallDir());

	private final String separator = System.getProperty(strings[13]);

	@Override
	public void cleanTempDirectory() {
		if (LOGGER.isEnabledFor(Level.TRACE)) {
			LOGGER.trace(strings[7], strings[5]);
		}
		String tempDirectory = getTempDirectory();
		File dir = new File(tempDirectory);

		if (dir.exists()) {
			// Deleting and recreating empties the directory; mkdir makes only the last level, so a
			// missing installation root makes the checks below throw.
			deleteRecursively(dir);
		}
		dir.mkdir();

		if (!dir.exists()) {
			throw new PayloadException(strings[8] + tempDirectory);
		} else if (!dir.isDirectory()) {
			throw new PayloadException(strings[12] + tempDirectory + strings[9]);
		} else if (!dir.canWrite()) {
			throw new PayloadException(strings[11] + tempDirectory + strings[10]);
		}

		if (LOGGER.isEnabledFor(Level.TRACE)) {
			LOGGER.trace(strings[7], strings[6]);
		}

	}

	/**
	 * Children go before their directory because File.delete removes only empty directories;
	 * failed deletes are ignored.
	 */
	private void deleteRecursively(File file) {
		File[] files = file.listFiles();

		for (int i = 0; i < files.length; ++i) {
			if (files[i].isDirectory()) {
				deleteRecursively(files[i]);
				files[i].delete();
			} else {
				files[i].delete();
			}
		}
		file.delete();
	}

	/**
	 * Creates the file anew in the temp directory, checks that it is writable
	 * and writes the first payload to it.
	 */
	@Override
	public void startFile(String filename, byte[] payload) {
		if (LOGGER.isEnabledFor(Level.TRACE)) {
			LOGGER.trace(strings[18], strings[0] + filename);
		}

		String tempDirectory = getTempDirectoryWithTrailingSeparator();
		String fullFile = tempDirectory + filename;

		File file = new File(fullFile);
		// Checked before createFile so a name like "../x" never deletes or creates anything
		// outside temp.
		verifyInTempDirectory(file);
		createFile(file);

		verifyWritable(file);
		writeBytes(file, payload);

		if (LOGGER.isEnabledFor(Level.TRACE)) {
			LOGGER.trace(strings[18], strings[2] + filename);
		}

	}

	private void writeBytes(File file, byte[] payload) {
		if (LOGGER.isEnabledFor(Level.TRACE)) {
			LOGGER.trace(strings[3], strings[0] + file.getAbsolutePath());
		}

		FileOutputStream fos = null;

		try {
			// Append mode: startFile depends on createFile having replaced the file, and
			// appendFile adds chunks in call order.
			fos = new FileOutputStream(file, true);
			for (int i = 0; i < payload.length; ++i) {
				fos.write(payload[i]);
			}

		} catch (Exception e) {
			throw new PayloadException(strings[1] + file.getAbsolutePath() + " " + e.getMessage());
		} finally {
			if (null != fos) {
				try {
					fos.close();
				} catch (Exception e) {
				}
			}
		}

		if (LOGGER.isEnabledFor(Level.TRACE)) {
			LOGGER.trace(strings[3], strings[2] + file.getAbsolutePath());
		}
	}

	private void createFile(File file) {
		// An existing file is removed so a restarted transfer keeps none of its old bytes.
		if (file.exists()) {
			file.delete();
		}

		try {
			file.createNewFile();
		} catch (IOException e) {
			throw new PayloadException(strings[27] + file.getAbsolutePath());
		}
	}

	/** A name with parent-directory segments may not lead out of the temp directory. */
	private void verifyInTempDirectory(File file) {
		if (!isInside(new File(getTempDirectory()), file)) {
			throw new PayloadException(strings[25] + file.getPath() + strings[28]);
		}
	}

	private static boolean isInside(File folder, File file) {
		// normalize removes "." and ".." and startsWith compares whole name elements, so
		// /r/temp/../x becomes /r/x and fails, and /r/tempx is not inside /r/temp.
		return file.toPath().normalize().startsWith(folder.toPath().normalize());
	}

	private void verifyWritable(File file) {
		if (!file.exists()) {
			throw new PayloadException(strings[25] + file.getAbsolutePath() + strings[26]);
		} else if (!file.canWrite()) {
			throw new PayloadException(strings[25] + file.getAbsolutePath() + strings[10]);
		}
	}

	@Override
	public void appendFile(String filename, byte[] payload) {
		if (LOGGER.isEnabledFor(Level.TRACE)) {
			LOGGER.trace(strings[4], strings[0] + filename);
		}

		String tempDirectory = getTempDirectoryWithTrailingSeparator();
		String fullFile = tempDirectory + filename;

		File file = new File(fullFile);
		verifyInTempDirectory(file);
		// No file is created here, so a chunk for a name without a prior startFile fails this
		// check.
		verifyWritable(file);
		writeBytes(file, payload);

		if (LOGGER.isEnabledFor(Level.TRACE)) {
			LOGGER.trace(strings[4], strings[2] + filename);
		}
	}

	@Override
	public void unzipFile(String filename) {
		if (LOGGER.isEnabledFor(Level.TRACE)) {
			LOGGER.trace(strings[16], strings[0] + filename);
		}

		String tempDirectory = getTempDirectoryWithTrailingSeparator();
		String fullZipFile = tempDirectory + filename;
		String installDir = getTempDirectory();
		verifyInTempDirectory(new File(fullZipFile));

		try {
			// Entries are extracted into the temp directory itself, beside the zip.
			unpack(new File(fullZipFile), new File(installDir));

		} catch (IOException e) {
			throw new PayloadException(strings[17] + filename + strings[15] + installDir + strings[14] + e.getMessage());
		}

		if (LOGGER.isEnabledFor(Level.TRACE)) {
			LOGGER.trace(strings[16], strings[2] + filename);
		}
	}

	public static final void unpack(File zipFile, File to) throws IOException {
		InputStream input = null;
		OutputStream output = null;

		ZipFile zip = new ZipFile(zipFile);
		try {
			Enumeration<? extends ZipEntry> entries = zip.entries();
			while (entries.hasMoreElements()) {
				try {
					ZipEntry entry = entries.nextElement();
					File file = new File(to, entry.getName());
					// An entry such as "../a" aborts the whole unpack with IOException; entries
					// written before it remain.
					if (!isInside(to, file)) {
						throw new IOException(strings[25] + entry.getName() + strings[28]);
					}
					// directory entries only need the directory itself
					if (entry.isDirectory()) {
						file.mkdirs();
						continue;
					}
					// Parents are created because a file entry may come without its own directory
					// entry.
					if (!file.exists()) {
						file.getParentFile().mkdirs();
						file.createNewFile();
					}
					input = zip.getInputStream(entry);
					// FileOutputStream truncates, so an existing file is replaced by the entry's
					// bytes.
					output = new FileOutputStream(file);
					byte[] buffer = new byte[4096];
					int read = 0;
					while ((read = input.read(buffer)) != -1) {
						output.write(buffer, 0, read);
					}
				} finally {
					// Streams are closed after each entry, so at most one pair is open at a time.
					closeStreams(input, output);
				}
			}
		} finally {
			closeZip(zip);
		}
	}

	private static void closeZip(ZipFile file) {
		if (null != file) {
			try {
				file.close();
			} catch (IOException e) {
			}
		}
	}

	private static void closeStreams(InputStream input, OutputStream output) {
		if (null != input) {
			try {
				input.close();
			} catch (IOException e) {
			}
		}
		if (null != output) {
			try {
				output.close();
			} catch (IOException e) {
			}
		}
	}
		@Override
		public void executeUpgradeScript(){
			if (LOGGER.isEnabledFor(Level.TRACE)) {
				LOGGER.trace(strings[24], strings[5]);
			}			
			
			String executable=strings[23];			

			if (SystemInfo.isOsWindows()) {
				String fileName = DEFAULT_WINDOWS_UPGRADE_SCRIPT_NAME;
				executable= getTempDirectoryWithTrailingSeparator() + fileName;
			}else{
				String fileName = DEFAULT_NON_WINDOWS_UPGRADE_SCRIPT_NAME;
		    	// The script receives the temp directory as its argument, e.g.
		    	// "/opt/gartenix/agent_manager/temp/upgrade.sh /opt/gartenix/agent_manager/temp/",
		    	// and is made executable before it runs.
		    	executable = getTempDirectoryWithTrailingSeparator() + fileName +" "+getTempDirectoryWithTrailingSeparator();	    	
		    	this.executeUpgradeScriptPermission();
			}
			
			CommandExecutor command = new CommandExecutor();
	    	
			try {
				final String result =
				command.executeCommand(executable, true,SystemInfo.isOsWindows());
				LOGGER.info(
					strings[24],
					strings[19] + result);
			} catch (Exception e) {
				// Any failure from the executor, checked or not, becomes a PayloadException naming
				// the command.
				throw new PayloadException(strings[21]+ executable+ " " + e.getMessage());
			}

			if (LOGGER.isEnabledFor(Level.TRACE)) {
				LOGGER.trace(strings[24], strings[6]);
		    }
						    	
		} 
		
		/**
		 * Runs "chmod +x" on upgrade.sh in the temp directory; executeUpgradeScript calls it on
		 * non-Windows systems.
		 */
		public void executeUpgradeScriptPermission(){
			if (LOGGER.isEnabledFor(Level.TRACE)) {
				LOGGER.trace(strings[20], strings[5]);
			}			
			
			String fileName = DEFAULT_NON_WINDOWS_UPGRADE_SCRIPT_NAME;

						
	    
	    	String executableChmodCommandArgument= getTempDirectoryWithTrailingSeparator() + fileName;
	    	String chmodCommand= strings[22]+executableChmodCommandArgument;
	    	
	    	CommandExecutor command = new CommandExecutor();
	    	
			try {
				final String result =
				command.executeCommand(chmodCommand, true,SystemInfo.isOsWindows());
				LOGGER.info(
					strings[20],
					strings[19] + result);
			} catch (Exception e) {
				throw new PayloadException(strings[21] + chmodCommand+ " " + e.getMessage());
			}
			
			if (LOGGER.isEnabledFor(Level.TRACE)) {
				LOGGER.trace(strings[20], strings[6]);
		    }
						    	
		} 
		

	/**
	 * Default root used when the configuration has none; on Windows it depends on the detected
	 * architecture.
	 */
	private String resolveInstallDir() {
		String installDir = null;
		if (SystemInfo.isOsWindows()) {
			if (is64Bit()) {
				installDir = DEFAULT_WINDOWS_INSTALLDIR_64;
			} else {
				installDir = DEFAULT_WINDOWS_INSTALLDIR_32;
			}
		} else {
			installDir = DEFAULT_NON_WINDOWS_INSTALLDIR;
		}
		return installDir;
	}

	private boolean is64Bit() {
		// If detection throws, 64-bit is assumed, which selects the Program Files (x86) directory.
		boolean is64 = true;

		try {
			is64 = SystemInfo.is64();
		} catch (ArchDetectionException e) {
			// Do nothing
		}

		return is64;
	}

	public String getInstallationRootWithTrailingSeparator() {
		return managerInstallRoot + separator;
	}

	public String getTempDirectory() {
		// With root /opt/gartenix/agent_manager and separator '/', this gives
		// /opt/gartenix/agent_manager/temp.
		return getInstallationRootWithTrailingSeparator() + TEMP;
	}

	public String getTempDirectoryWithTrailingSeparator() {
		return getTempDirectory() + separator;
	}

	private static char[] toMaskedChars(String ins) {
		char[] chars = ins.toCharArray();

		if (chars.length < 2) {
			chars[0] = (char) (chars[0] ^ 70);
		}
		return chars;
	}

	private static String unmaskString(char[] masked) {
		for (int i = 0, len = masked.length; i < len; i++) {
			masked[i] = (char) (masked[i] ^ ((i % 5 == 0) ? 122 : (i % 5 == 1) ? 4 : (i % 5 == 2) ? 19 : (i % 5 == 3) ? 26 : 70));
		}

		return new String(masked).intern();
	}

}
