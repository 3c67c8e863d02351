package com.gartenix.flexagent.manager.main;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;

import com.gartenix.agent.java.util.FlexThreadPools;
import com.gartenix.agent.java.util.NamedDaemonThreadFactory;
import com.gartenix.agent.java.util.logging.AgentLogger;

/**
 * ServerSocketHandler - Encapsulates the primary socket server, thread pool
 * and responding {@link ClientConnectionHandler} instances responsible for handling
 * incoming client connections.
 *
 */
public class ServerSocketHandler implements Runnable {

    /** Portable Logger */
    private static final AgentLogger LOGGER = AgentLogger.getLogger(ServerSocketHandler.class);

    /** In-bound connection request socket*/
    private ServerSocket serverSocket;
    /** Thread Pool Manager */
    private Executor executor;
    /** Controller for the polling loop */
    private volatile boolean shutDown;

    /**
     * Log and exception messages
     */
    private static final String[] socketStrings = {
        "run",
        "Could not accept a connection",
        "Could not bind the server socket to port ",
        "serverSocketInitialize",
    };


    /**
     * Creates the thread pool and binds the server socket
     * @param addr InetAddress String address to bind to
     * @param port Integer port to bind to
     */
    public void serverSocketInitialize(String addr, int port) {

        shutDown = false;
        /** Initialize the thread pool manager */
        executor = FlexThreadPools.newFlexThreadPool(
                ManagerSettings.MAX_CONCURRENT_STANDARD_CHECK_THREADS,
                ManagerSettings.MAX_CONCURRENT_STANDARD_CHECK_THREADS,
                ManagerSettings.KEEP_ALIVE_SECONDS_STANDARD_CHECKS,
                TimeUnit.SECONDS,
                new NamedDaemonThreadFactory(ClientConnectionHandler.class)
        );


        try {
            /** Create and bind the server socket */
            serverSocket = new ServerSocket();

            serverSocket.bind( new InetSocketAddress( addr, port ) );

        } catch (IOException ex) {
            LOGGER.error(socketStrings[3], ex.getMessage());
            try {
                if (null != serverSocket) {
                    serverSocket.close();
                }
            } catch (IOException closeEx) {
            }
            throw new IllegalStateException(socketStrings[2] + port);
        }
    }

    /**
     * Runs the main polling service responsible for processing incoming
     * client connections
     */
    @Override
    public void run() {
        while (!shutDown) {

            Socket socket = null;

            try {
                socket = serverSocket.accept();

                final ClientConnectionHandler connectionHandler = new ClientConnectionHandler(socket);

                executor.execute(connectionHandler);

            } catch (Exception ex) {
                LOGGER.warn(socketStrings[0], socketStrings[1], ex);
            }

        }
    }

    /**
     * Stops the polling loop, pauses briefly, closes the server socket
     * and pauses again.
     * @throws Exception if the socket cannot be closed
     */
    public void closeSocket() throws Exception {
        shutDown = true;
        sleepQuietly(1000);
        serverSocket.close();
        sleepQuietly(1000);
    }

    /**
     * Sleeps quietly. Doesn't do anything fancy.
     * @param duration Integer duration to sleep in MS
     */
    private void sleepQuietly(int duration) {
        try {
            Thread.sleep(duration);
        } catch (InterruptedException ex) {
            //Ignore - Give up on waiting, and go on as is.
        }
    }

    private static char[] decodeChars(String original) {
        char[] encoded = original.toCharArray();
        if(encoded.length < 2) {
            encoded[0] = (char) (encoded[0] ^ '$');
        }
        return encoded;
    }

    private static String decodeString(char[] encoded) {
        char[] decoded = encoded;
        for (int i = 0, len = encoded.length; i < len; i++) {
            char ch = decoded[i];
            switch (i % 5) {
            case 0:
                ch ^= 't';
                break;
            case 1:
                ch ^= '{';
                break;
            case 2:
                ch ^= '+';
                break;
            case 3:
                ch ^= '>';
                break;
            default:
                ch ^= '$';
                break;
            }
            decoded[i] = ch;
        }
        return new String(decoded).intern();
    }
}
