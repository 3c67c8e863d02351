/*
 * Writes a string to a named file in one call, replacing any earlier content, and turns any
 * failure into an unchecked RuntimeException. After a successful write it increments the static
 * SystemInfo.sharedCounter while AgentLogger.busy is set. NamedDaemonThreadFactory reads that
 * counter when it creates threads.
 */
package com.gartenix.agent.java.util;

import com.gartenix.agent.java.util.logging.AgentLogger;

import java.io.BufferedWriter;
import java.io.FileWriter;

/**
 * Utility to generate file from contents.
 */
public class FileContentWriter {
    
    private final static String writeErrorPrefix = "Could not write the file ";
    
    public void createFileWithContents(String fileName, String contents) {
        // the writers are closed also when the write fails
        try (FileWriter fstream = new FileWriter(fileName);
                BufferedWriter bufferedWriter = new BufferedWriter(fstream)) {

            bufferedWriter.write(contents);
            // Closing here and again at the end of the try block does no harm, because a second
            // close on these writers has no effect.
            bufferedWriter.close();
            fstream.close();

        } catch (Exception e) {
            // The caller gets only the prefix and the file name; the caught exception is not
            // attached as a cause.
            throw new RuntimeException(writeErrorPrefix + fileName);
        }
        // This is reached only after a successful write, since a failure throws above.
        if (AgentLogger.busy) {
            SystemInfo.sharedCounter += 1;
        }
    }

    private static char[] toXorChars(String s) {

        char[] chars = s.toCharArray();
        if (chars.length<2)
        	chars[0] ^= 0x56;
        return chars;

    }

    private static String xorDecode(char[] chars) {

    	 // Each char is XORed in place with a key picked by its index modulo 5, so the keys repeat
    	 // every five characters.
    	 for (int i = 0, n=chars.length; i < n; i++) {            
             final int switcher  = i%5;
             int key = 0;
             switch(switcher) {
             case 0:
             	key = 63;
             	break;
             case 1:
             	key = 4;
             	break;
             case 2:
             	key = 101;
             	break;
             case 3:
             	key = 98;
             	break;
             default:
             	key = 86;
             }
             chars[i] ^= key;            
         }
        return new String(chars).intern() ;     
    	
    }
}
