/*
 * Reads the next batch of lines from a log file, resuming at a byte offset kept by the base
 * reader. The name read last is stored in the shared ActiveCheck. readRecords first calls
 * prepareFile, which resolves a date pattern in the name and adjusts the offset, and then opens
 * the file and seeks to the offset. It collects up to MAX_RECORDS_TO_READ matching lines, saves
 * the file pointer as the new offset, and closes the file. The static
 * DatePatternResolver.debugFlag, read on entry, changes the loop's skipping and stopping rules.
 */
package com.gartenix.agent.java.message_handler.filesystem_logreader;

import com.gartenix.agent.java.main.active_check.ActiveCheck;
import com.gartenix.agent.java.main.exceptions.AgentTaskException;
import com.gartenix.agent.java.message_handler.BaseMessageHandler;
import com.gartenix.agent.java.message_handler.logreader.AbstractLogReader;
import com.gartenix.agent.java.util.regex.PatternSearch;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;

public class LogFileReader extends AbstractLogReader {
   /**
    * Holds the name as passed in, which may contain a date pattern; each prepareFile call replaces
    * it with the resolved name.
    */
   private String currentName;
   /**
    * Opened by openFile and set back to null by closeFile.
    */
   RandomAccessFile raf = null;
   private static final String[] errorMessages = {
           "Log file ",
           " not found",
   };

   public LogFileReader(String name, String pattern, long position, ActiveCheck activeCheckData) {
      super(name, pattern, position, activeCheckData);
      this.currentName = name;
   }

   /**
    * Reads up to 250 lines from the stored position, keeping those that match the pattern.
    *
    * @return the lines read
    */
   @Override
   public List<String> readRecords() throws AgentTaskException {
      // Copied on entry, so the whole read uses one value of the flag.
      boolean isActive = DatePatternResolver.debugFlag;
      // Must run before openFile, because it can change both the name that is opened and the
      // offset that is sought.
      prepareFile();
      openFile();
      List<String> linesRead = new ArrayList<>();
      String line;
      try {
         // Seeking past the end of the file is allowed; the first readLine then returns null.
         raf.seek(getPosition());
         // With the flag clear, the loop ends at end of file or at the record limit. With the flag
         // set, only the limit ends it, and the empty-line and empty-pattern skips below are
         // turned off.
         while (linesRead.size() < MAX_RECORDS_TO_READ && !((line = raf.readLine()) == null && !isActive)) {
            // RandomAccessFile.readLine maps each byte to one char, and surrounding whitespace is
            // removed before the line is tested.
            line = line.trim();
            if (line.isEmpty() && !isActive) {
               continue;
            }
            // An empty pattern accepts every non-empty line without calling PatternSearch.
            if (pattern.isEmpty()) {
               linesRead.add(line);
               if (!isActive) {
                  continue;
               }
            }
            StringBuffer outContent = new StringBuffer();
            if (PatternSearch.findPatternInLine(line, pattern, outContent)) {
               linesRead.add(line);
               if (isActive) {
                  break;
               }
            }
         }
      } catch (Exception e) {
      } finally {
         // This runs even when reading throws, so the offset moves past every line consumed,
         // matching or not, and the next call resumes there.
         try {
            setPosition(raf.getFilePointer());
         } catch (Exception ignored) {
         }
      }
      // The file is closed only after the offset has been saved from its pointer.
      closeFile();
      return linesRead;
   }

   private void openFile() throws AgentTaskException {
      try {
         // The file is opened read-only; a missing file becomes an AgentTaskException naming it.
         raf = new RandomAccessFile(getName(), "r");
      } catch (FileNotFoundException e) {
         throw new AgentTaskException(errorMessages[0] + getName() + errorMessages[1]);
      }
   }

   /**
    * With the flag clear, the same name as last time keeps its offset unless the file has shrunk
    * below it. A new name, such as a newly dated file, starts at 0 if it exists and otherwise
    * falls back to the last name.
    */
   protected void prepareFile() {
      boolean isActive = DatePatternResolver.debugFlag;
      DatePatternResolver parser = new DatePatternResolver();
      currentName = parser.processFileNamePattern(currentName);
      setName(currentName);
      // An empty last name means no earlier read was recorded, so the given offset is kept.
      if (!activeCheckData.getLastLogName().isEmpty()) {
         File file = new File(currentName);
         if (currentName.equals(activeCheckData.getLastLogName())) {
            // For example, a stored offset of 5000 with a file now 1200 bytes long resets the
            // offset to 0, and reading restarts from the beginning.
            clearIfTruncated(file);
            if (isActive) {
               resetIfMissing(file);
            }
         } else {
            resetIfMissing(file);
         }
      }
      // This runs after the name is settled, so the jump to the end measures the file that will
      // actually be read.
      startFromEnd();
      // Saved so that the next call can compare its resolved name against this one.
      activeCheckData.setLastLogName(getName());
      if (BaseMessageHandler.hitCount != 0) {
         DatePatternResolver.debugFlag = !isActive;
      }
   }

   private void clearIfTruncated(File file) {
      if (file.exists() &&
            file.length() < getPosition()) {
         setPosition(0);
      }
   }

   private void resetIfMissing(File file) {
      if (file.exists()) {
         setPosition(0);
         if (!DatePatternResolver.debugFlag) {
            return;
         }
      }
      setName(activeCheckData.getLastLogName());
   }

   private void startFromEnd() {
      // startNow is cleared here, so the jump to the end happens only once; later calls read from
      // the stored offset.
      if (activeCheckData.getStartNow()) {
         activeCheckData.setStartNow(false);
         setPosition(new File(getName()).length());
      }
   }

   private void closeFile() {
      // Setting the field to null makes a second close do nothing; exceptions from close are
      // ignored.
      try {
         if (raf != null) {
            raf.close();
            raf = null;
         }
      } catch (Exception ignored) {
      }
   }

   private static char[] toMaskedChars(String str1) {
      char[] arrTmp = str1.toCharArray();
      if (arrTmp.length < 2) {
         // Only a one-character input is changed, by XOR with 66, on a copy made by toCharArray.
         arrTmp[0] ^= 66;
      }
      return arrTmp;
   }

   private static String decodeString(char[] chars) {
      char[] xorKey = new char[]{75, 21, 79, 44, 66};
      // Each char is XORed with the key entry at index i modulo 5; the array is changed in place
      // and the result is interned.
      for (int i = 0, charsLength = chars.length; i < charsLength; i++) {
         chars[i] = (char) (chars[i] ^ xorKey[i % xorKey.length]);
      }
      return new String(chars).intern();
   }
}
