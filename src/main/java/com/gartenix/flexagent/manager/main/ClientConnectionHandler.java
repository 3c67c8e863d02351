package com.gartenix.flexagent.manager.main;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

import com.gartenix.agent.java.util.logging.AgentLogger;
import com.gartenix.agent.java.util.protocol.MessageBuilder;
import com.gartenix.agent.java.util.protocol.MessageReader;

/**
 * ClientConnectionHandler - Responsible for fielding each incoming client connection received by
 * the receiving {@link ServerSocketHandler}
 *
 */
public class ClientConnectionHandler implements Runnable {

    /** Portable Logger */
    private static final AgentLogger LOGGER = AgentLogger.getLogger(ClientConnectionHandler.class);

    private static final String METHOD = "run";

    private final Socket socket;
    private final MessageReader protocolReader;

    /**
     * Log messages
     */
    private static final String[] connectionStrings = {
        "Could not read the request or write the answer",
        "Could not process the request"
    };

    public ClientConnectionHandler( Socket socket ) {
        this.socket = socket;
        this.protocolReader = new MessageReader(ManagerSettings.SOCKET_READ_TIMEOUT_MS);
    }

    /**
     * Receives and passes off payloads to the protocol processor
     */
    @Override
    public void run() {

        InputStream inputStream = null;
        OutputStream outputStream = null;

        try {

            // Wrap in buffered streams
            inputStream  = new BufferedInputStream(socket.getInputStream(), socket.getReceiveBufferSize());
            outputStream = new BufferedOutputStream(socket.getOutputStream(), socket.getSendBufferSize());

            final byte[] packet = protocolReader.readMessageFrom(inputStream);

            if (null != packet && packet.length > 0) {
                String payloadData = new MessageProcessor().processMessage( new ByteContent(packet) );
                writeResponse(outputStream, payloadData);
            }
        } catch (IOException ex) {
            LOGGER.warn(METHOD, connectionStrings[0], ex);
        } catch (Exception ex) {
            LOGGER.warn(METHOD, connectionStrings[1], ex);
        } finally {
            closeQuietly(socket);
        }
    }

    private void closeQuietly(Socket objToClose) {
        try {
            if (null != objToClose) objToClose.close();
        } catch (IOException e) {
            // swallow
        }
    }

    private void writeResponse(OutputStream os, String message) throws Exception {
        os.write(MessageBuilder.buildCompleteMessageFor(message));
        os.flush();
    }

    private static char[] decodeChars(String original) {
        char[] encoded = original.toCharArray();
        if(encoded.length < 2) {
            encoded[0] = (char) (encoded[0] ^ 'D');
        }
        return encoded;
    }

    private static String decodeString(char[] encoded) {
        char[] decoded = encoded;
        for (int i = 0, len = encoded.length; i < len; i++) {
            char ch = decoded[i];
            switch (i % 5) {
            case 0:
                ch ^= '\u0004';
                break;
            case 1:
                ch ^= 'j';
                break;
            case 2:
                ch ^= ',';
                break;
            case 3:
                ch ^= 'z';
                break;
            default:
                ch ^= 'D';
                break;
            }
            decoded[i] = ch;
        }
        return new String(decoded).intern();
    }

}
