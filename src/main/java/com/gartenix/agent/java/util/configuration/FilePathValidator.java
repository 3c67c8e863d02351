/*
 * Checks some of the agent configuration values and returns the keys that fail, in the order the
 * checks run, so an empty list means every checked key passed. File-valued keys must name an
 * existing regular file that can be read, while the other checks use helpers inherited from
 * ConfigValidator.
 */
package com.gartenix.agent.java.util.configuration;

import com.gartenix.agent.java.enums.ConfigKey;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FilePathValidator extends ConfigValidator {

	@Override
	public List<ConfigKey> validate(final AgentConfiguration config) {
		final List<ConfigKey> errors = new ArrayList<ConfigKey>();
		
		this.addIfFileUnreadable(config, ConfigKey.GLOBAL_PROP_FILE, errors);
		this.addIfFileUnreadable(config, ConfigKey.FSEDITION_FILE, errors);
		
		this.addIfBadPort(config, ConfigKey.COLLECTION_PERIOD, errors);
		this.addIfStringMissing(config, ConfigKey.LOG_FILE, errors);
		
		this.addIfBadDebugLevel(config, ConfigKey.DEBUG_LEVEL, errors);
		
		this.addIfBadPort(config, ConfigKey.LOG_FILE_SIZE, errors);
		
		this.addIfStringMissing(config, ConfigKey.PID_FILE, errors);
		
		return errors;
	}
	
	protected void addIfFileUnreadable(AgentConfiguration config, ConfigKey key, List<ConfigKey> errors) {
		final String fileName = config.getValueAsString(key);
		// isExistingFile runs first, so a null or empty name never reaches the File constructor;
		// canRead is then checked on the same path.
		if (!this.isExistingFile(fileName) || !(new File(fileName)).canRead()) {
			errors.add(key);
		}
	}

	protected void addIfNotExecutable(AgentConfiguration config, ConfigKey key, List<ConfigKey> errors) {
		final String fileName = config.getValueAsString(key);
		
		if (!this.isExistingFile(fileName) || !(new File(fileName)).canExecute()) {
			errors.add(key);
		}
	}

	private boolean isExistingFile(String filePath) {
		boolean is = true;
		// Directories and missing paths are rejected too, because isFile is true only for an
		// existing regular file.
		if ((null == filePath) || filePath.isEmpty() || !((new File(filePath)).isFile())) {
			is = false;
		}
		
		return is;
	}
}
