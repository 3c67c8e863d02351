package com.gartenix.flexagent.command_processor.upgrade;

import com.gartenix.flexagent.command_processor.AbstractCommandProcessor;
import com.gartenix.flexagent.manager.main.ByteContent;
import com.gartenix.flexagent.manager.util.FilenameVerifier;
import com.gartenix.flexagent.manager.util.MessageParser;
import com.gartenix.flexagent.manager.util.TempFileOperations;

public abstract class BaseUpgradeProcessor extends AbstractCommandProcessor {

	protected final FilenameVerifier filenameVerification;
	protected final TempFileOperations fileOperations;
	protected final MessageParser payloadUtilities;

	public BaseUpgradeProcessor(FilenameVerifier filenameVerification, TempFileOperations fileOperations,
			MessageParser payloadUtilities) {
		this.filenameVerification = filenameVerification;
		this.fileOperations = fileOperations;
		this.payloadUtilities = payloadUtilities;
	}

	@Override
	public String processCommand(ByteContent serverResponse) {
		String filename = payloadUtilities.findFilenameIn(serverResponse);
		filenameVerification.verifyFilename(filename, isWindows);
		return performUpgrade(serverResponse, filename);
	}

	protected abstract String performUpgrade(ByteContent serverResponse, String filename);

}
