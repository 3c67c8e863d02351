package com.gartenix.agent.java.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;

import org.junit.Test;

/**
 * The -u option: updates, backups, and what is refused.
 */
public class ConfigUpdateTest {

	private static final String ORIGINAL = "<configuration><general_properties>"
			+ "<prop><key>LISTEN_PORT</key><value>8042</value></prop></general_properties></configuration>";

	private File config() throws Exception {
		File file = new File(Files.createTempDirectory("update").toFile(), "agent.xml");
		Files.write(file.toPath(), ORIGINAL.getBytes());
		return file;
	}

	private String update(String updates, File file) {
		PrintStream old = System.out;
		PrintStream oldErr = System.err;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		System.setOut(new PrintStream(out));
		System.setErr(new PrintStream(out));
		try {
			FlexAgent.main(new String[] { "-u", updates, "-c", file.getPath() });
		} finally {
			System.setOut(old);
			System.setErr(oldErr);
		}
		return out.toString();
	}

	@Test
	public void updatesAreWrittenAnUnknownKeySkippedAndTheOldFileKept() throws Exception {
		File file = config();
		update("LISTEN_PORT=9042;NO_SUCH_KEY=1;DEBUG_LEVEL=3", file);
		String written = new String(Files.readAllBytes(file.toPath()));
		assertFalse(written.contains("NO_SUCH_KEY"));
		assertTrue(written, written.replaceAll("\\s", "").contains("<key>LISTEN_PORT</key><value>9042</value>"));
		assertTrue(written.replaceAll("\\s", "").contains("<key>DEBUG_LEVEL</key><value>3</value>"));
		assertEquals(ORIGINAL, new String(Files.readAllBytes(new File(file.getPath() + ".bak").toPath())));
	}

	@Test
	public void aValueWithMarkupReadsBackAsWritten() throws Exception {
		File file = config();
		update("HOSTNAME=R&D <lab>", file);
		org.w3c.dom.Document document = javax.xml.parsers.DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file);
		assertEquals("R&D <lab>", javax.xml.xpath.XPathFactory.newInstance().newXPath()
				.evaluate("//prop[key='HOSTNAME']/value", document));
	}

	@Test
	public void anInvalidValueIsReportedAndNothingWritten() throws Exception {
		File file = config();
		assertTrue(update("LISTEN_PORT=99999", file).contains("invalid configuration value: LISTEN_PORT"));
		assertEquals(ORIGINAL, new String(Files.readAllBytes(file.toPath())));
		assertFalse(new File(file.getPath() + ".bak").exists());
	}
}
