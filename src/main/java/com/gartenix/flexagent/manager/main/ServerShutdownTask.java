/*
 * Closes a ServerSocketHandler's listening socket when run, and logs any failure instead of
 * rethrowing it so the running thread ends normally. All the work happens in closeSocket, so one
 * instance only does anything useful once the handler has been initialized and its socket bound.
 */
package com.gartenix.flexagent.manager.main;

import com.gartenix.agent.java.util.logging.AgentLogger;

public class ServerShutdownTask implements Runnable {

    private static final AgentLogger LOGGER = AgentLogger.getLogger(ServerShutdownTask.class);

    private final ServerSocketHandler serverSocketHandler;

    /**
     * Log messages
     */
    private static final String[] shutdownStrings = {
        "Could not close the server socket",
        "run",
    };

    public ServerShutdownTask( ServerSocketHandler serverSocketHandler ) {
        this.serverSocketHandler = serverSocketHandler;
    }

    /**
     * Closes the server socket of the handler, logging any failure.
     */
    @Override
    public void run()  {

        try {
            // closeSocket sets the handler's shutdown flag, then closes the socket between two
            // one-second sleeps, so this call blocks about two seconds; closing makes a pending
            // accept in the handler's loop throw, and the loop then sees the flag and exits.
            serverSocketHandler.closeSocket();
        } catch (Exception ex) {
            // Index 1 is the method name and index 0 the message, matching the argument order of
            // the other warn calls in this package.
            LOGGER.warn(shutdownStrings[1], shutdownStrings[0], ex);
        }
    }

    private static char[] decodeChars(String original) {
        char[] encoded = original.toCharArray();
        if(encoded.length < 2) {
            encoded[0] = (char) (encoded[0] ^ 'u');
        }
        return encoded;
    }

    private static String decodeString(char[] encoded) {
        char[] decoded = encoded;
        for (int i = 0, len = encoded.length; i < len; i++) {
            char ch = decoded[i];
            switch (i % 5) {
            case 0:
                ch ^= ')';
                break;
            case 1:
                ch ^= 'b';
                break;
            case 2:
                ch ^= 'u';
                break;
            case 3:
                ch ^= 'u';
                break;
            default:
                ch ^= 'u';
                break;
            }
            decoded[i] = ch;
        }
        return new String(decoded).intern();
    }
}
