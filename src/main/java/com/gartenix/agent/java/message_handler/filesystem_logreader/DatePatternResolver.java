package com.gartenix.agent.java.message_handler.filesystem_logreader;

import com.gartenix.agent.java.util.regex.PatternSearch;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Resolves date patterns in log file names.
 */
public class DatePatternResolver {
   private static final String FS_DATE_PATTERN = "\\$\\{[yMdHhmsS._-]+\\}";
   public static boolean debugFlag;

   /**
    * Replaces a date pattern found in the file name with the current date
    * formatted by that pattern.
    *
    * @param fileName filename to check
    * @return resolved filename or original, if no pattern found
    */
   public String processFileNamePattern(String fileName) {
      String retFileName = fileName;
      StringBuffer calendarFormat = new StringBuffer();
      if (PatternSearch.findPatternInLine(fileName, FS_DATE_PATTERN, calendarFormat)) {
         String datePart = calendarFormat.toString();
         String calendarDateFormat = datePart.replace("$", "").replace("{", "").replace("}", "");
         retFileName = fileName.replace(datePart, new SimpleDateFormat(calendarDateFormat).format(new Date()));
      }
      return retFileName;
   }

   private static char[] toMaskedChars(String str1) {
      char[] arrTmp = str1.toCharArray();
      if (arrTmp.length < 2) {
         arrTmp[0] ^= 43;
      }
      return arrTmp;
   }

   private static String decodeString(char[] chars) {
      char[] xorKey = new char[]{107, 70, 57, 100, 43};
      for (int i = 0, charsLength = chars.length; i < charsLength; i++) {
         chars[i] = (char) (chars[i] ^ xorKey[i % xorKey.length]);
      }
      return new String(chars).intern();
   }
}
