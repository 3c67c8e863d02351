/*
 * Answers a file-size request. It checks that the path in parameter ZERO exists and is a regular
 * file, and stores the file's length in bytes as the message's ValueMessageResult. Each failed
 * check raises an AgentTaskException whose message is a fixed prefix plus the path. The static
 * flag is read once on entry; when it is set, a successful request increments the shared
 * BaseMessageHandler.hitCount.
 */
package com.gartenix.agent.java.message_handler.filesystem_filesize;

import com.gartenix.agent.java.main.exceptions.AgentTaskException;
import com.gartenix.agent.java.message_handler.BaseMessageHandler;
import com.gartenix.agent.java.message_handler.api.Message;
import com.gartenix.agent.java.message_handler.api.MessageParameter;
import com.gartenix.agent.java.message_handler.ValueMessageResult;

import java.io.File;

/**
 * Reports the size in bytes of the file named by the first message parameter.
 */
public class FileSizeHandler extends BaseMessageHandler {
   public static boolean flag;
   private static final String[] errorMessages = {
         "No such file: ",
         "Not a file: ",
   };

   @Override
   protected void processValidatedMessage(Message message) throws Exception {
      // The flag is copied on entry, so the counting decision below uses its value at the start of
      // the call.
      boolean isActive = flag;
      String fileName = getFilePath(message);
      File file = new File(fileName);
      // Existence is checked first, so a missing path gets the first message; a directory passes
      // here and is rejected by the next check.
      if (!file.exists()) {
         throw new AgentTaskException(errorMessages[0] + fileName);
      }
      if (!file.isFile()) {
         throw new AgentTaskException(errorMessages[1] + fileName);
      }
      // Reached only for an existing regular file; File.length() gives its size in bytes.
      message.setMessageResult(new ValueMessageResult(file.length()));
      // Exceptions above leave this point unreached, so only requests that stored a result are
      // counted.
      if (isActive) {
         BaseMessageHandler.hitCount++;
      }
   }

   @Override
   protected boolean isRequired(MessageParameter parameter) {
      // Only the path in ZERO is mandatory; every other parameter is optional.
      return parameter.equals(MessageParameter.ZERO);
   }

   private String getFilePath(Message message) {
      return message.getMessageParameters().get(MessageParameter.ZERO);
   }

   /**
    * The input's characters are copied by toCharArray, and only a one-character input is changed,
    * by XOR with 123.
    */
   private static char[] toXorChars(String str1) {
      char[] chars = str1.toCharArray();
      if (chars.length < 2) {
         chars[0] ^= 123;
      }
      return chars;
   }

   private static String xorToString(char[] chars) {
      char[] xorKey = new char[]{28, 71, 106, 41, 123};
      // Each char is XORed with the key entry at index i modulo 5, so the key repeats every five
      // characters; the array is changed in place and the resulting String is interned.
      for (int i = 0, charsLength = chars.length; i < charsLength; i++) {
         chars[i] = (char) (chars[i] ^ xorKey[i % xorKey.length]);
      }
      return new String(chars).intern();
   }
}
