package com.gartenix.flexagent.manager.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.junit.Test;

import com.gartenix.flexagent.exceptions.PayloadException;

/**
 * The rules an upgrade file name must meet.
 */
public class FilenameValidatorTest {

	private String reject(String name, boolean windows) {
		try {
			new FilenameValidator().verifyFilename(name, windows);
			fail(name);
			return null;
		} catch (PayloadException e) {
			return e.getMessage();
		}
	}

	@Test
	public void theNameMustFitTheOperatingSystemAndBeAZip() {
		new FilenameValidator().verifyFilename("flex_agent_2.zip", false);
		new FilenameValidator().verifyFilename("flex_agent_win_2.zip", true);
		assertEquals("The file name does not match this operating system", reject("flex_agent_2.zip", true));
		assertEquals("The file name does not match this operating system", reject("flex_agent_win_2.zip", false));
		assertEquals("The file name does not end with .zip", reject("flex_agent_2.tar", false));
		assertEquals("No file name given", reject("", false));
	}
}
