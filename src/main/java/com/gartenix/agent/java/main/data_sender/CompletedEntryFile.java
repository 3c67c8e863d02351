/*
 * Keeps a first-in, first-out queue of file names in a text file in the agent's temp directory,
 * one name per line. storeDataTo appends a name at the end, and getNextFileName reads only the
 * first line. removeNextFileName reads the whole file, drops the first line and rewrites the rest.
 * The public methods are synchronized, so calls on one instance do not interleave; I/O errors are
 * logged and not thrown.
 */
package com.gartenix.agent.java.main.data_sender;

import com.gartenix.agent.java.util.TempFileNames;
import com.gartenix.agent.java.util.configuration.AgentConfiguration;
import com.gartenix.agent.java.util.logging.AgentLogger;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Deque;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Scanner;

public class CompletedEntryFile implements CompletedEntryStore {

    private static final AgentLogger LOGGER = AgentLogger.getLogger(CompletedEntryFile.class);

    private String fileName;

    /**
     * Log texts and the queue file name, chosen by index: 2 is the file name, and the other
     * entries pair method names with message prefixes.
     */
    private static final String[] messages = new String[]{
	    "saveEntries",
	    "Could not save ",
	    "completedEntryFileNames.txt",
	    "Could not read ",
	    "loadEntries",
	    "storeDataTo",
	    "Could not write to ",
	    "Could not read ",
	    "getNextFileName"};

    public CompletedEntryFile(AgentConfiguration config) {
	TempFileNames tempFileNames = new TempFileNames(config);
	// The full path is built once here. Every method reopens the file by this path, so the file
	// need not exist until the first storeDataTo.
	this.fileName = tempFileNames.buildFullTempDirectoryFileName(messages[2]);
    }

    @Override
    public synchronized void storeDataTo(String fileName) {
	FileWriter writer = null;
	final File f = new File(this.fileName);
	try {
	    // Append mode keeps the queued entries. The newline written after each name is what lets
	    // the Scanner-based readers split entries.
	    writer = new FileWriter(f, true);
	    writer.write(fileName);
	    writer.write("\n");
	    writer.flush();
	} catch (IOException ex) {
	    // The failure is only logged; the method returns normally, and the name is not queued.
	    LOGGER.warn(messages[5], messages[6] + this.fileName);
	} finally {
	    if (null != writer) {
		try {
		    writer.close();
		} catch (IOException ex) {
		}
	    }
	}
    }

    @Override
    public synchronized String getNextFileName() {

	String data = null;
	File input = new File(this.fileName);

	Scanner scanner = null;
	try {
	    // Scanner(File) throws FileNotFoundException, an IOException, when the queue file does not
	    // exist yet; that case is logged and yields "".
	    scanner = new Scanner(input);
	    // only the first record is read
	    if (scanner.hasNextLine()) {
		data = scanner.nextLine();
	    }
	} catch (IOException ex) {
	    LOGGER.warn(messages[8], messages[7] + this.fileName);
	} finally {
	    if (null != scanner) {
		scanner.close();
	    }
	}

	// A missing file, an empty file or an empty first line all return "" rather than null, so
	// callers test for "" to see an empty queue.
	if (null == data) {
	    return "";
	}
	return data;
    }

    /**
     * A read-modify-write under the instance lock. Example: with entries a, b, c, the file becomes
     * b, c. On an empty or missing file, pollFirst returns null and an empty file is written.
     */
    @Override
    public synchronized void removeNextFileName() {
	// first of all, load all entries from file
	Deque<String> existingFileNames = loadEntries();
	// remove the first element from collection
	existingFileNames.pollFirst();

	// save entries back
	saveEntries(existingFileNames);
    }

    /**
     * Returns every line in file order. A missing file is logged and gives an empty deque, never
     * null.
     */
    private Deque<String> loadEntries() {
	Deque<String> existingFileNames = new LinkedList<String>();
	File input = new File(this.fileName);
	Scanner scanner = null;
	try {
	    scanner = new Scanner(input);
	    while (scanner.hasNextLine()) {
		String fileName = scanner.nextLine();
		existingFileNames.add(fileName);
	    }
	} catch (IOException ex) {
	    LOGGER.warn(messages[4], messages[3] + this.fileName);
	} finally {
	    if (null != scanner) {
		scanner.close();
	    }
	}
	return existingFileNames;
    }

    private void saveEntries(Deque<String> entryFiles) {
	FileWriter writer = null;
	File outputFile = new File(this.fileName);
	try {
	    // No append flag is passed, so the file is truncated and fully rewritten with the
	    // remaining entries, each followed by a newline.
	    writer = new FileWriter(outputFile);
	    Iterator<String> iterator = entryFiles.iterator();
	    while (iterator.hasNext()) {
		String entry = iterator.next();
		writer.write(entry);
		writer.write("\n");
	    }
	    writer.flush();
	} catch (IOException ex) {
	    LOGGER.warn(messages[0], messages[1] + this.fileName);
	} finally {
	    if (null != writer) {
		try {
		    writer.close();
		} catch (IOException ex) {
		}
	    }
	}
    }

    
    private static char[] xorToChars(String encoded) {
	char[] chars = encoded.toCharArray();
	if (chars.length < 2) {
	    chars[0] = (char) (chars[0] ^ 7);
	}
	return chars;
    }

    private static String xorToString(char[] chars) {
	int length = chars.length;
	char[] buffer = chars;
	for (int j = 0; length > j; j++) {
	    char[] target = buffer;
	    int index = (char) j;

	    switch (j % 5) {
	    case 0:
		target[index] = (char) (target[index] ^ '\177');
		break;
	    case 1:
		target[index] = (char) (target[index] ^ 'E');
		break;
	    case 2:
		target[index] = (char) (target[index] ^ '}');
		break;
	    case 3:
		target[index] = (char) (target[index] ^ '\023');
		break;
	    default:
		target[index] = (char) (target[index] ^ '\007');
	    }
	}
	return new String(buffer).intern();
    }
}
