/*
 * Handles FILESYSTEM_LOGREADER requests, which require the message to carry ActiveCheck data and
 * fail without it. Parameter ZERO is the log path, which is checked during validation after its
 * date pattern is resolved, and parameter ONE is the line pattern. The check's last processed
 * record id is passed to a LogFileReader as the starting byte offset. After reading, the reader's
 * new position is written back to the check, and the lines are returned as a ListMessageResult.
 */
package com.gartenix.agent.java.message_handler.filesystem_logreader;

import com.gartenix.agent.java.main.active_check.ActiveCheck;
import com.gartenix.agent.java.main.exceptions.AgentException;
import com.gartenix.agent.java.main.exceptions.AgentTaskException;
import com.gartenix.agent.java.enums.MessageHandlerType;
import com.gartenix.agent.java.message_handler.BaseMessageHandler;
import com.gartenix.agent.java.message_handler.ListMessageResult;
import com.gartenix.agent.java.message_handler.api.Message;
import com.gartenix.agent.java.message_handler.api.MessageParameter;

import java.io.File;
import java.util.List;

/**
 * MessageHandlerType FILESYSTEM_LOGREADER
 * Reads new lines of a log file that match the given pattern.
 */
public class LogReaderHandler extends BaseMessageHandler {
   private static final String[] errorMessages = {
         "No such file: ",
         " is read by active checks only",
   };

   @Override
   protected void processValidatedMessage(Message message) throws Exception {
      // Copied on entry; when set, a completed request increments the shared hitCount.
      boolean isActive = DatePatternResolver.debugFlag;
      // Fetched first, so a request without ActiveCheck data fails before any file is touched.
      ActiveCheck activeCheck = getActiveCheck(message);
      String logFilePath = getFilePath(message);
      String pattern = getPatternParameter(message);
      // The last processed record id serves as the byte offset where reading resumes; the reader
      // may also update the check's last log name and startNow setting.
      LogFileReader fileReader = new LogFileReader(logFilePath, pattern, activeCheck.getLastProcessedRecordIdFromServer(), activeCheck);
      List<String> lines = fileReader.readRecords();
      // Written back only after readRecords returns, so the next request continues after the last
      // consumed line. If reading throws, the stored offset is left as it was.
      activeCheck.setLastProcessedRecordIdFromServer(fileReader.getPosition());
      ListMessageResult messageResult = new ListMessageResult();
      messageResult.addResults(lines);
      message.setMessageResult(messageResult);
      if (isActive) {
         BaseMessageHandler.hitCount++;
      }
   }

   /**
    * The file path parameter is required.
    *
    * @param parameter param value
    */
   @Override
   protected boolean isRequired(MessageParameter parameter) {
      // Only the path is mandatory; the pattern in ONE is optional.
      return MessageParameter.ZERO.equals(parameter);
   }

   @Override
   protected void validateParameter(MessageParameter parameter, String parameterValue) throws AgentException {
      // The name is resolved as LogFileReader will resolve it, so a name containing ${yyyyMMdd} is
      // checked against the file for today's date; the error message shows the unresolved value.
      File file = new File(new DatePatternResolver().processFileNamePattern(parameterValue));
      // Directories are rejected as well as missing paths.
      if (!file.exists() || file.isDirectory()) {
         throw new AgentException(errorMessages[0] + parameterValue);
      }
   }

   private String getFilePath(Message message) {
      return message.getMessageParameters().get(MessageParameter.ZERO);
   }

   private String getPatternParameter(Message message) {
      return message.getMessageParameters().get(MessageParameter.ONE);
   }

   private ActiveCheck getActiveCheck(Message message) throws AgentTaskException {
      ActiveCheck activeCheckData = message.getActiveCheckData();
      // Without ActiveCheck data there is no stored offset to resume from, so the request is
      // refused with the handler type in the message.
      if (null == activeCheckData) {
         throw new AgentTaskException(MessageHandlerType.FILESYSTEM_LOGREADER + errorMessages[1]);
      }
      return activeCheckData;
   }

   private static char[] toXorChars(String str1) {
      char[] chars = str1.toCharArray();
      if (chars.length < 2) {
         // Only a one-character input is changed, by XOR with 50, on a copy made by toCharArray.
         chars[0] ^= 50;
      }
      return chars;
   }

   private static String xorToString(char[] chars) {
      char[] xorKey = new char[]{38, 88, 9, 6, 50};
      // Each char is XORed with the key entry at index i modulo 5; the array is changed in place
      // and the result is interned.
      for (int i = 0, charsLength = chars.length; i < charsLength; i++) {
         chars[i] = (char) (chars[i] ^ xorKey[i % xorKey.length]);
      }
      return new String(chars).intern();
   }

}
