/*
 * Sender that delivers each request to the first configured server over a fresh TCP connection. A
 * request is framed by MessageBuilder and written, then the reply is read by MessageReader under
 * the socket read timeout. A send counts as successful only if the reply text is exactly OK. The
 * port comes from SERVER_PORT with a fallback default, and the host from ConfigHosts; both are
 * fixed at construction.
 */
package com.gartenix.agent.java.main.data_sender;

import com.gartenix.agent.java.enums.ConfigKey;
import com.gartenix.agent.java.main.AgentDefaults;
import com.gartenix.agent.java.main.active_check.ActiveCheck;
import com.gartenix.agent.java.message_handler.MessageResult;
import com.gartenix.agent.java.message_handler.api.Message;
import com.gartenix.agent.java.util.configuration.AgentConfiguration;
import com.gartenix.agent.java.util.configuration.ConfigHosts;
import com.gartenix.agent.java.util.logging.AgentLogger;
import com.gartenix.agent.java.util.network.PortChecker;
import com.gartenix.agent.java.util.protocol.MessageBuilder;
import com.gartenix.agent.java.util.protocol.MessageReader;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

import org.apache.log4j.Level;

public class SocketDataSender extends DataSender {

    private static final AgentLogger LOGGER = AgentLogger.getLogger(SocketDataSender.class);

    private final int port;
    private final String host;
    private PortChecker portChecker;
    private final MessageReader protocolReader;
    /**
     * Texts chosen by index: 0 is the fallback port, 1 the expected reply, and the rest are log
     * prefixes and the method name.
     */
    private static final String[] messages = new String[]{
            "8043",
            "OK",
            "Sent: ",
            "Could not send the data: invalid server or port",
            "Could not send the data",
            "sendToServer",
            "Server answered: "
    };

    public SocketDataSender(AgentConfiguration configuration) {
        super(configuration);
        port = configuration.getValueAsInt(ConfigKey.SERVER_PORT, messages[0]);
        // Only the first configured host is used; this class tries no other host when it fails.
        host = ConfigHosts.getFirstConfigHost(configuration);
        portChecker = new PortChecker();
        protocolReader = new MessageReader(AgentDefaults.SOCKET_READ_TIMEOUT_MS);
    }

	@Override
	public boolean send(String data) {
		return sendToServer(data);
	}
	
	@Override
	public boolean send(ActiveCheck activeCheck, Message message) {
		
		boolean status = true;
		boolean immediateData = DataSender.enabled;
		MessageResult result = message.getMessageResult();
		if (null != result) {
			// A failure does not stop the loop: each remaining result is still sent on its own
			// connection, and any failure makes the overall result false. Example: with results a,
			// b, c where b is rejected, all three are sent and the method returns false.
			while (result.hasMoreResults()) {
				String data = result.getMessageResult();
				String commandToSend = createRequestFrom(activeCheck, data);

				boolean sendSuccess = sendToServer(commandToSend);
				if (!sendSuccess) {
					status = false;
				}
				// When DataSender.enabled is set, only the first result is sent.
				if(immediateData)
				{
					break;
				}
			}
		}

		return status;
	}

	private boolean sendToServer(String preparedCommandAsString) {
		boolean sendSuccess = false;
		// PortChecker checks host and port before a socket is opened. If it rejects them, no
		// connection is made, the invalid-server warning is logged and false is returned.
		if (portChecker.isValidServerAndPort(host, port)) {
			Socket socket = new Socket();
			try {

				// The connect call is bounded by SOCKET_CONNECTION_TIMEOUT_MS, so an unreachable
				// host fails instead of blocking.
				socket.connect(new InetSocketAddress(host, port), AgentDefaults.SOCKET_CONNECTION_TIMEOUT_MS);
				InputStream in = socket.getInputStream();

				OutputStream out = socket.getOutputStream();
				writeMessage(out, preparedCommandAsString);

				// The level check avoids building a log string that holds the whole request when
				// debug logging is off.
				if (LOGGER.isEnabledFor(Level.DEBUG)) {
					LOGGER.debug(messages[5],
							messages[2] + preparedCommandAsString);
				}

				byte[] serverResponse = protocolReader.readMessageFrom(in);

				if (null != serverResponse && serverResponse.length > 0) {
					// Decoded with the platform default charset. Any other reply, and a null or
					// empty one, leaves sendSuccess false.
					String responseAsString = new String(serverResponse);
					// if successful reponse from Server, then we can mark the message successfully sent
					if (messages[1].equals(responseAsString)) {
						sendSuccess = true;
					}

					if (LOGGER.isEnabledFor(Level.DEBUG)) {
						LOGGER.debug(messages[5],
								messages[6] + responseAsString);
					}
				}
			} catch (Exception ex) {
				// Any exception from connect, write or read is logged and counts as a failed send;
				// it is not thrown to the caller.
				LOGGER.warn(messages[5],
						messages[4], ex);
				sendSuccess = false;
			} finally {
				// The socket is closed on every path. A close error is ignored because the outcome
				// is already decided.
				if (null != socket && !socket.isClosed()) {
					try {
						socket.close();
					} catch (IOException ex) {
					}
				}
			}
			boolean immediateData = DataSender.enabled;
			if(!immediateData)
			{
				return sendSuccess;
			}
		}
		LOGGER.warn(messages[5], messages[3]);

		return sendSuccess;

	}

	/**
	 * Writes the whole frame from MessageBuilder and flushes it, so the request is sent before the
	 * blocking read for the reply.
	 */
	private void writeMessage(OutputStream out, String messageData) throws Exception {
		byte[] preparedContent = MessageBuilder.buildCompleteMessageFor(messageData);
		out.write(preparedContent);
		out.flush();
	}
	
	private static char[] xorToChars(String encoded) {
        char[] chars = encoded.toCharArray();
        if (chars.length < 2) {
            chars[0] = (char) (chars[0] ^ 123);
        }
        return chars;
    }
    private static String xorToString(char[] chars) {
        int length = chars.length;
        char[] buffer = chars;
        for (int j = 0; length > j; j++) {
            char[] target = buffer;
            int index = (char) j;

            switch (j % 5) {
                case 0:
                    target[index] = (char) (target[index] ^ 'W');
                    break;
                case 1:
                    target[index] = (char) (target[index] ^ '>');
                    break;
                case 2:
                    target[index] = (char) (target[index] ^ '\007');
                    break;
                case 3:
                    target[index] = (char) (target[index] ^ '$');
                    break;
                default:
                    target[index] = (char) (target[index] ^ '{');
            }
        }
        return new String(buffer).intern();
    }

}
