/*
 * Shuts down a ConnectionListener by calling its closeSocket method, wrapped as a Runnable so the
 * close can be handed to a thread or executor. Any exception from closing is caught and logged as
 * a warning instead of escaping from run.
 */
package com.gartenix.agent.java.main;

import com.gartenix.agent.java.util.logging.AgentLogger;

/**
 * Task closing the agents socket.
 */
public class SocketCloseTask implements Runnable
{
    private final static AgentLogger LOGGER = AgentLogger.getLogger(SocketCloseTask.class);

    /**
     * Index 1 is the method name reported to the logger and index 0 is the warning text.
     */
    private static final String[] lookupStrings = new String[] {
            "Could not close the listener",
            "run"
    };

    /**
     * The socket handler to close.
     */
    private ConnectionListener serverSocketHandler;

    /**
     * Creates a closer task for the given socket handler.
     * 
     * @param serverSocketHandler
     *          {@link ConnectionListener} to close
     */
    public SocketCloseTask(final ConnectionListener serverSocketHandler)
    {
        this.serverSocketHandler = serverSocketHandler;
    }

    @Override
    public void run()
    {
        try
        {
            // The listener is not checked for null, so a null passed to the constructor shows up
            // here as an exception that is caught and logged.
            serverSocketHandler.closeSocket();
        }
        catch (Exception e)
        {
            LOGGER.warn(lookupStrings[1], lookupStrings[0], e);
        }
    }

    private static char[] toCharArrayXor(String s)
    {
        char[] chars = s.toCharArray();
        if (chars.length < 2)
        {
            chars[0] = (char) (chars[0] ^ (char) (-14 + 37));
        }
        return chars;
    }

    private static String xorDecode(char[] chars)
    {
        for (int i = 0, len = chars.length; i < len; i++)
        {
            chars[i] = (char) (chars[i] ^ (char) ((i % 5) == 0 ? 37 + -12 : (i % 5) == 1 ? 370 - 303
                    : (i % 5) == 2 ? 14 + 11 : (i % 5) == 3 ? 97 - 6 : 107 - 84));
        }
        return new String(chars).intern();
    }
}
