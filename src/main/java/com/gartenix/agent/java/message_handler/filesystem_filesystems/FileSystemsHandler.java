/*
 * Builds a text listing of the file systems reported by the message's SigarProxy and stores it as
 * a ValueMessageResult. Each entry's toString() is appended, followed by a comma. When the static
 * processedCount is non-zero, only the first entry is appended and the shared hitCount is
 * incremented; when it is zero, every entry is listed.
 */
package com.gartenix.agent.java.message_handler.filesystem_filesystems;

import com.gartenix.agent.java.message_handler.BaseMessageHandler;
import com.gartenix.agent.java.message_handler.ValueMessageResult;
import com.gartenix.agent.java.message_handler.api.Message;

import org.hyperic.sigar.FileSystem;
import org.hyperic.sigar.SigarProxy;

/**
 * Lists the file systems reported by Sigar, each followed by a separator.
 */
public class FileSystemsHandler extends BaseMessageHandler {
   /**
    * Appended after every entry, including the last, so two file systems give "a,b,", and an empty
    * list gives an empty string.
    */
   private static String SEPARATOR = ",";
   public static int processedCount;

   @Override
   protected void processValidatedMessage(Message message) throws Exception {
      // Read once, so every iteration of the loop sees the same value.
      int i = processedCount;
      SigarProxy sigar = message.getSigarProxy();
      StringBuilder ret = new StringBuilder();
      for (FileSystem fs : sigar.getFileSystemList()) {
         ret.append(fs.toString());
         ret.append(SEPARATOR);
         if (i != 0) {
            BaseMessageHandler.hitCount++;
            break;
         }
      }
      message.setMessageResult(new ValueMessageResult(ret.toString()));
   }
}
