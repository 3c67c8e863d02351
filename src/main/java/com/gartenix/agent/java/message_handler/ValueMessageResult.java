/*
 * Wraps a single value as message text that can be read once. Each typed constructor turns its
 * argument into a string and marks one result as pending. The first getMessageResult call clears
 * that mark, so hasMoreResults is true only until the value has been read.
 */
package com.gartenix.agent.java.message_handler;

import java.text.DecimalFormat;
import java.text.NumberFormat;

public class ValueMessageResult extends ErrorMessageResult {

   private String messageResult;
   private boolean hasMoreResults;

   public ValueMessageResult(final String result) {
      setResultText(result);
   }

   public ValueMessageResult(final Boolean result) {
      setResultText("0");
      // Only Boolean.TRUE gives "1"; both false and null give "0".
      if (null != result && result) {
         setResultText("1");
      }
   }

   public ValueMessageResult(final Integer result) {
      // The "0" pattern prints no grouping separators and no fraction, so 1234567 becomes
      // "1234567" and a null argument becomes "0".
      NumberFormat format = new DecimalFormat(INTEGER_FORMAT);
      if (null != result) {
         setResultText(format.format(result));
      } else {
         setResultText(format.format(0L));
      }
   }

   public ValueMessageResult(final Long result) {
      NumberFormat format = new DecimalFormat(LONG_FORMAT);
      if (null != result) {
         setResultText(format.format(result));
      } else {
         setResultText(format.format(0L));
      }
   }

   public ValueMessageResult(final Double result) {
      // The pattern always gives exactly four decimals, so 3.14159 becomes "3.1416" and null
      // becomes "0.0000". DecimalFormat uses the default locale's decimal separator, which can be
      // a comma.
      NumberFormat format = new DecimalFormat(DOUBLE_FORMAT);
      if (null != result) {
         setResultText(format.format(result));
      } else {
         setResultText(format.format(0d));
      }
   }

   public ValueMessageResult(final Float result) {
      NumberFormat format = new DecimalFormat(FLOAT_FORMAT);
      if (null != result) {
         setResultText(format.format(result));
      } else {
         setResultText(format.format(0d));
      }
   }

   @Override
   public boolean hasMoreResults() {
      return hasMoreResults;
   }

   @Override
   public String getMessageResult() {
      // Reading the value ends iteration, but repeated calls still return the same string.
      hasMoreResults = false;
      return messageResult;
   }

   private void setResultText(final String result) {
      this.messageResult = result;
      // A null string argument is still counted as one pending result.
      this.hasMoreResults = true;
   }

   // -- STRING obfuscation ---//
   private static char[] toXorChars(final String s) {
      char[] chars = s.toCharArray();
      if (chars.length < 2) {
         chars[0] ^= 0x13;
      }
      return chars;
   }

   private static String xorToString(final char[] xored) {
      final int[] xorKeys = { 0x42, 0x2c, 0xf, 0x12, 0x13 };
      final int length = xored.length;
      for (int i = 0; i < length; i++) {
         char c = xored[i];
         xored[i] = (char) (c ^ xorKeys[i % 5]);
      }
      return new String(xored).intern();
   }

   /**
    * These are compile-time constants, so the constructors above can use them even though they are
    * declared later in the class.
    */
   private final static String INTEGER_FORMAT = "0";
   private final static String LONG_FORMAT = "0";
   private final static String FLOAT_FORMAT = "0.0000";
   private final static String DOUBLE_FORMAT = "0.0000";

}
