/*
 * Reads the CPU list through a Sigar proxy and guarantees callers either a non-null array or a
 * RuntimeException. A null proxy, a SigarException and a null result all end in the same
 * exception, and only the SigarException case is logged first. getCpuListCount builds on
 * getCpuList, so it throws rather than returning 0.
 */
package com.gartenix.agent.java.util;

import org.hyperic.sigar.Cpu;
import org.hyperic.sigar.SigarException;
import org.hyperic.sigar.SigarProxy;

import com.gartenix.agent.java.util.logging.AgentLogger;

public class CpuLists
{
    /**
     * Index 0 is the exception message for a missing list; index 1 is the label passed to the
     * logger.
     */
    private static final String[] strings = new String[]
    {
        "No CPU found",
        "getCpuList"
    };
    private static final AgentLogger LOGGER = AgentLogger.getLogger(CpuLists.class);

    public static int getCpuListCount(final SigarProxy sigar)
    {
        return getCpuList(sigar).length;
    }

    public static Cpu[] getCpuList(final SigarProxy sigarProxy)
    {
        Cpu[] cpuList = null;

        // With a null proxy cpuList stays null and control falls through to the exception below.
        if (null != sigarProxy)
        {
            try
            {
                cpuList = sigarProxy.getCpuList();
            }
            catch (SigarException sigarException)
            {
                // Only the exception's message is logged and the SigarException is not chained, so
                // the RuntimeException thrown next carries no cause.
                LOGGER.error(strings[1], sigarException.getMessage());
            }
        }

        // This check covers all three failure paths at once, so the method never returns null.
        if (null == cpuList)
        {
            throw new RuntimeException(strings[0]);
        }

        return cpuList;
    }

    private static char[] toChars(final String in)
    {
        final char[] chars = in.toCharArray();
        if (chars.length < 2)
        {
            chars[0] ^= 101;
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
                    c2 = '$';
                    break;
                }
                case 1:
                {
                    c2 = '3';
                    break;
                }
                case 2:
                {
                    c2 = 'X';
                    break;
                }
                case 3:
                {
                    c2 = '^';
                    break;
                }
                default:
                {
                    c2 = 'e';
                    break;
                }
            }
            array[n] = (char)(c ^ c2);
        }
        return new String(chars).intern();
    }
}
