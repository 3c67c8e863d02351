package com.gartenix.agent.java.main;

import com.gartenix.agent.java.util.NamedThreadFactory;
import com.gartenix.agent.java.util.ThreadPools;
import com.gartenix.agent.java.util.configuration.DefaultConfiguration;
import com.gartenix.agent.java.util.logging.AgentLogger;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;

/**
 * Accepts client connections and hands allowed ones to a thread pool.
 */
public class ConnectionListener implements Runnable
{
    private static final AgentLogger LOGGER = AgentLogger.getLogger(ConnectionListener.class);
    
    private volatile boolean shutDown;
    private Executor       executor;
    private ServerSocket   serverSocket;
    private ServerAddressFilter securityCheck;
    
    public ConnectionListener()
    {
    }
	
    /**
     * 
     * @param address
     * @param portNumber
     */
    public void serverSocketInitialize(final String address, final int portNumber)
    {        
        shutDown = false;

        // Initialize thread pool for processing request messages
        executor = ThreadPools.newFlexThreadPool(AgentDefaults.MAX_CONCURRENT_ACTIVE_CHECK_THREADS, 
                                                 AgentDefaults.MAX_CONCURRENT_STANDARD_CHECK_THREADS,
                                                 AgentDefaults.KEEP_ALIVE_SECONDS_ACTIVE_CHECKS, TimeUnit.SECONDS, 
                                                 new NamedThreadFactory(ClientRequestHandler.class));
        try
        {
            // Bind to the port
            serverSocket = new ServerSocket();
            serverSocket.bind(new InetSocketAddress(address, portNumber));

            securityCheck = new ServerAddressFilter(DefaultConfiguration.getInstance());
        }
        catch (IOException e)
        {
            try
            {
                if (null != serverSocket)
                {
                    serverSocket.close();
                }
            }
            catch (IOException closeException)
            {
            }
            throw new IllegalStateException(messages[0] + portNumber, e);
        }
    }
    
    @Override
    public void run()
    {
        boolean debugFlag = BaseAgentAction.debugFlag;

        while(!shutDown)
        {
            Socket clientSocket = null;

            try
            {
                // Accept a connection from a requestor
                clientSocket = serverSocket.accept();

                if (isAllowed(clientSocket))
                {
                    // Create a new thread to handle the client's request
                    Runnable handler = new ClientRequestHandler(clientSocket);
                    executor.execute(handler);

                    if (debugFlag) {
                        clientSocket.close();
                    }
                }
                else
                {
                    clientSocket.close();
                }
            }
            catch (Exception e)
            {
                LOGGER.warn(messages[2], messages[3], e);
            }
            
            if (debugFlag) {
                break;
            }
        }
    }
    
    /*
     * Check to see if the client should be allowed to communicate with the agent.
     * 
     * @param clientSocket
     * @return
     */
    private boolean isAllowed(final Socket clientSocket)
    {
        boolean isAllowed = false;
        if (null != securityCheck)
        {
            try
            {
                isAllowed = securityCheck.checkSecurity(clientSocket.getInetAddress());
            }
            catch (Exception e)
            {
                LOGGER.error(messages[1], e.getMessage());
            }
        }
        return isAllowed;
    }

    /**
     * Ensure that socket can be closed with minimal disruption.
     *
     * @throws Exception
     */
    public void closeSocket() throws Exception
    {
        // Skip accepting new connections in the while loop
        shutDown = true;

        // Allow time for run's 'serverSocket.accept()' to finish
        sleepMillis(1000);

        // Close the listening socket
        serverSocket.close();

        // Allow time for any in-flight connection to be handled
        sleepMillis(1000);
    }

    private void sleepMillis(int napTimeMsec)
    {
        try 
        {
            Thread.sleep(napTimeMsec);
        } 
        catch (InterruptedException e) 
        {
            // nothing to do here
        }
    }

    private static char[] toXorChars(final String str) {
        char[] chars = str.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 126;
        }
        return chars;
    }

    private static String xorDecode(final char[] chars) {
        final int limit = chars.length;
        for (int i = 0; i < limit; i++) {
            switch (i % 5) {
            case 0:
                chars[i] ^= 8;
                break;
            case 1:
                chars[i] ^= 41;
                break;
            case 2:
                chars[i] ^= 90;
                break;
            case 3:
                chars[i] ^= 54;
                break;
            default:
                chars[i] ^= 126;
                break;
            }
        }
        return new String(chars).intern();
    }

	private static final String messages[] = {
            "Could not bind the listener to port ",
            "isAllowed",
			"run",
            "Could not accept a connection"
    };
	
}
