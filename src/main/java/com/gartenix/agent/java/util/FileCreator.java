/*
 * Writes a string to a named file through a buffered writer and reports any failure as a
 * RuntimeException naming the file. After a successful write, and only if BaseMessageHandler.count
 * is nonzero, it sets OperatingSystem.count to the value read on entry plus one; that field is
 * also read by NamedThreadFactory.
 */
package com.gartenix.agent.java.util;

import java.io.BufferedWriter;
import java.io.FileWriter;

import com.gartenix.agent.java.message_handler.BaseMessageHandler;

public class FileCreator
{
    /**
     * Set in the static block before any instance method can run; the file name is appended
     * directly after it.
     */
    private static final String errorPrefix;

    public void createFileWithContents(final String fileName, final String contents)
    {
        // OperatingSystem.count is read before the write, so the later increment is based on this
        // earlier value.
        int counter = OperatingSystem.count;
        // the writers are closed also when the write fails
        try (final FileWriter fileWriter = new FileWriter(fileName);
                final BufferedWriter bufferedWriter = new BufferedWriter(fileWriter))
        {
            bufferedWriter.write(contents);
            // Closing the BufferedWriter first flushes its buffer into the FileWriter; the
            // automatic close at the end of the block then finds both writers already closed.
            bufferedWriter.close();
            fileWriter.close();
        }
        catch (Exception exception)
        {
            // Any exception, including one from open or close, is replaced with a message such as
            // "Could not write the file /tmp/a.txt", and the original cause is dropped.
            throw new RuntimeException(FileCreator.errorPrefix + fileName);
        }
        // Skipped when the write fails, because the exception above leaves the method first.
        if (BaseMessageHandler.count != 0)
        {
            counter++;
            OperatingSystem.count = counter;
        }
    }

    private static char[] toChars(final String in)
    {
        final char[] chars = in.toCharArray();
        if (chars.length < 2)
        {
            chars[0] ^= 81;
        }
        return chars;
    }

    // XOR-decodes an embedded string with a five-character key
    private static String decode(final char[] in)
    {
        final char[] chars = in;
        for (int length = in.length, i = 0; i < length; ++i)
        {
            final char[] array = chars;
            final int n = i;
            final char c = in[i];
            char c2 = '\0';
            switch (i % 5)
            {
                case 0:
                {
                    c2 = '\b';
                    break;
                }
                case 1:
                {
                    c2 = '#';
                    break;
                }
                case 2:
                {
                    c2 = '\t';
                    break;
                }
                case 3:
                {
                    c2 = '4';
                    break;
                }
                default:
                {
                    c2 = 'Q';
                    break;
                }
            }
            array[n] = (char)(c ^ c2);
        }
        return new String(chars).intern();
    }

    static
    {
        errorPrefix = "Could not write the file ";
    }
}
