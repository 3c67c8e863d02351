/*
 * Serves one accepted client connection: it reads a single framed request from the socket, passes
 * its text to a new MessageProcessor, and writes the result string back as a framed message before
 * closing the socket. The constructor only stores the socket and builds a MessageReader with the
 * agent's default read timeout, so all I/O happens in run, which is meant to be called once per
 * socket on a worker thread. Failures are logged as warnings and do not propagate, and the finally
 * block closes the socket on every path out of run.
 */
package com.gartenix.agent.java.main;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;

import com.gartenix.agent.java.util.logging.AgentLogger;
import com.gartenix.agent.java.util.protocol.MessageBuilder;
import com.gartenix.agent.java.util.protocol.MessageReader;

import org.apache.log4j.Level;

/**
 * Worker processing a single client request via the {@link MessageProcessor}.
 */
public class ClientRequestHandler implements Runnable
{
    /**
     * Reported method name.
     */
    private static final String METHOD = "run";

    /**
     * Log message fragments picked by index in run: 0 for processing failures, 2 for I/O failures,
     * and 3 and 1 as prefixes that put the request and the answer in quotes.
     */
    private static final String[] lookupStrings = new String[] {
            "Could not process the request",
            "Answer '",
            "Could not read or answer the request",
            "Request '"
    };

    /**
     * Logger to use as sender.
     */
    private static final AgentLogger LOGGER = AgentLogger.getLogger(ClientRequestHandler.class);

    /**
     * Socket to communicate with.
     */
    private final Socket socket;

    /**
     * Reader for received messages.
     */
    private final MessageReader protocolReader;

    /**
     * Creates the request worker a single client socket.
     * 
     * @param socket
     *          socket to handle
     */
    public ClientRequestHandler(final Socket socket)
    {
        this.socket = socket;
        // Each handler gets its own reader, created with the timeout from AgentDefaults.
        protocolReader = new MessageReader(AgentDefaults.SOCKET_READ_TIMEOUT_MS);
    }

    @Override
    public void run()
    {
        try
        {
            // Both buffers are sized from the socket's own receive and send buffer sizes.
            BufferedInputStream inputStream = new BufferedInputStream(socket.getInputStream(),
                    socket.getReceiveBufferSize());
            BufferedOutputStream outputStream = new BufferedOutputStream(socket.getOutputStream(),
                    socket.getSendBufferSize());

            // read message from stream
            byte[] content = protocolReader.readMessageFrom(inputStream);
            // A null or empty message produces no answer at all, but the socket is still closed in
            // the finally block.
            if (null != content && content.length > 0)
            {
                // The bytes are decoded with the platform default charset, since no charset is
                // given.
                String request = new String(content);
                // Checking the level first avoids building the concatenated log string when debug
                // is off.
                if (LOGGER.isEnabledFor(Level.DEBUG))
                {
                    LOGGER.debug(METHOD, lookupStrings[3] + request + "'");
                }

                // and process the message
                String messageResultString = new MessageProcessor().processMessage(request).getMessageResultString();
                // The answer is written and flushed before it is logged, so a failed write skips
                // the debug line and ends in the IOException handler.
                writeResponse(outputStream, messageResultString);

                if (LOGGER.isEnabledFor(Level.DEBUG))
                {
                    LOGGER.debug(METHOD, lookupStrings[1] + messageResultString + "'");
                }
            }
        }
        catch (IOException ioe)
        {
            // I/O problems while reading or writing are reported apart from any other exception,
            // such as one thrown by MessageProcessor.
            LOGGER.warn(METHOD, lookupStrings[2], ioe);
        }
        catch (Exception e)
        {
            LOGGER.warn(METHOD, lookupStrings[0], e);
        }
        finally
        {
            try
            {
                if (null != socket)
                {
                    // This runs after success and after either failure; an IOException while
                    // closing is ignored because nothing more can be done with the connection.
                    socket.close();
                }
            }
            catch (IOException ioe)
            {
                // nothing todo
            }
        }
    }

    /**
     * Writes the response to the output.
     * 
     * @param outputStream
     *          output to write too
     * @param messageResultString
     *          string to write
     */
    private void writeResponse(final OutputStream outputStream, final String messageResultString) throws Exception
    {
        // MessageBuilder turns the result into the complete framed byte message, and the flush
        // pushes the buffered bytes out before run closes the socket.
        outputStream.write(MessageBuilder.buildCompleteMessageFor(messageResultString));
        outputStream.flush();
    }

    private static char[] toCharArrayXor(String s)
    {
        char[] chars = s.toCharArray();
        if (chars.length < 2)
        {
            chars[0] = (char) (chars[0] ^ (char) (-5 + 23));
        }
        return chars;
    }

    private static String xorDecode(char[] chars)
    {
        for (int i = 0, len = chars.length; i < len; i++)
        {
            chars[i] = (char) (chars[i] ^ (char) ((i % 5) == 0 ? 29 + 45 : (i % 5) == 1 ? 671 - 560
                    : (i % 5) == 2 ? 13 + 50 : (i % 5) == 3 ? 122 - 6 : -12 + 30));
        }
        return new String(chars).intern();
    }
}
