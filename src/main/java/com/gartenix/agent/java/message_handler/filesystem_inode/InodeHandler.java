/*
 * Answers inode-usage requests. Parameter ZERO names the file system passed to
 * SigarProxy.getFileSystemUsage, and parameter ONE selects the reported figure through a UsageType
 * option. The used count is the total minus the free count, and both percentages come from used
 * divided by total. Count results pass through toBytes, and when UsageType.countingEnabled is set
 * on entry, the shared hitCount is incremented after the result is stored.
 */
package com.gartenix.agent.java.message_handler.filesystem_inode;

import com.gartenix.agent.java.message_handler.BaseMessageHandler;
import com.gartenix.agent.java.message_handler.ValueMessageResult;
import com.gartenix.agent.java.message_handler.api.Message;
import com.gartenix.agent.java.message_handler.api.MessageParameter;
import com.gartenix.agent.java.util.OperatingSystem;

import org.hyperic.sigar.FileSystemUsage;
import org.hyperic.sigar.SigarProxy;

/**
 * Reports inode usage of a file system; the second parameter selects the kind of value.
 */
public class InodeHandler extends BaseMessageHandler {
   private static double ONE_HUNDRED_PERCENT = 100.0;
   private static long KBYTES_TO_BYTES_MULTIPLIER = 1024;
   /**
    * Used when parameter ONE is null or empty.
    */
   private static UsageType DEFAULT_OPTION = UsageType.TOTAL;

   @Override
   protected void processValidatedMessage(Message message) throws Exception {
      boolean isActive = UsageType.countingEnabled;
      SigarProxy sigar = message.getSigarProxy();
      UsageType option = parseOption(message.getMessageParameter(MessageParameter.ONE));
      FileSystemUsage usage = sigar.getFileSystemUsage(message.getMessageParameters().get(MessageParameter.ZERO));//partition name
      ValueMessageResult result = null;

      // getFiles is the total inode count and getFreeFiles the free one; total 1000 and free 250
      // give used 750 and usedInPercent 75.0, so PFREE reports 25.0.
      long total = usage.getFiles();
      long free = usage.getFreeFiles();
      long used = total - free;
      // This is floating-point division, so a total of zero gives NaN or an infinity rather than
      // an exception.
      double usedInPercent = ((double) used / total) * ONE_HUNDRED_PERCENT;
      // A non-empty option name that matches no UsageType makes parseOption return null, and
      // switching on null throws NullPointerException.
      switch (option) {
         case USED:
            result = new ValueMessageResult(toBytes(used));
            break;
         case FREE:
            result = new ValueMessageResult(toBytes(free));
            break;
         case PUSED:
            result = new ValueMessageResult(usedInPercent);
            break;
         case PFREE:
            result = new ValueMessageResult(ONE_HUNDRED_PERCENT - usedInPercent);
            break;
         case TOTAL:
            result = new ValueMessageResult(toBytes(total));
            break;
         default:
            break;
      }
      message.setMessageResult(result);
      if (isActive) {
         BaseMessageHandler.hitCount++;
      }
   }

   private UsageType parseOption(String optionName) {
      // A null or empty name starts from DEFAULT_OPTION, and any other name starts from null. The
      // start value is replaced only by a UsageType whose option name equals the given name
      // exactly.
      UsageType option = (null == optionName || optionName.isEmpty()) ? DEFAULT_OPTION : null;
      for (UsageType value : UsageType.values()) {
         if (value.getOptionName().equals(optionName)) {
            option = value;
            break;
         }
      }
      return option;
   }

   private long toBytes(long sigarKilobytes) {
      long ret = sigarKilobytes;
      // Counts are multiplied by 1024 only on Windows, so 4 becomes 4096 there and stays 4
      // elsewhere.
      if (OperatingSystem.isOsWindows()) {
         ret = sigarKilobytes * KBYTES_TO_BYTES_MULTIPLIER;
      }
      return ret;
   }
}
