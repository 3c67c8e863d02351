/*
 * Template for the upgrade commands. processCommand takes a filename out of the request with the
 * parser and has the verifier check it, passing the inherited isWindows flag. Only then does it
 * hand the request and filename to the subclass's performUpgrade, whose string becomes the
 * command's reply. Subclasses share the three collaborators through the protected fields.
 */
package com.gartenix.flexagent.command_processor.upgrade;

import com.gartenix.flexagent.command_processor.AbstractCommandProcessor;
import com.gartenix.flexagent.manager.main.ByteContent;
import com.gartenix.flexagent.manager.util.FilenameVerifier;
import com.gartenix.flexagent.manager.util.MessageParser;
import com.gartenix.flexagent.manager.util.TempFileOperations;

public abstract class BaseUpgradeProcessor extends AbstractCommandProcessor {

	protected final FilenameVerifier filenameVerifier;
	protected final TempFileOperations fileOperations;
	protected final MessageParser payloadUtilities;

	public BaseUpgradeProcessor(FilenameVerifier filenameVerifier, TempFileOperations fileOperations,
			MessageParser payloadUtilities) {
		this.filenameVerifier = filenameVerifier;
		this.fileOperations = fileOperations;
		this.payloadUtilities = payloadUtilities;
	}

	@Override
	public String processCommand(ByteContent request) {
		String filename = payloadUtilities.findFilenameIn(request);
		// If the verifier throws, performUpgrade is never reached, so no subclass touches a file
		// under a rejected name.
		filenameVerifier.verifyFilename(filename, isWindows);
		return performUpgrade(request, filename);
	}

	protected abstract String performUpgrade(ByteContent request, String filename);

}
