/*
 * Fetches the list of active checks from the configured server once per timer run. The command,
 * host and port are fixed in the constructor from configuration. Each run opens a fresh socket,
 * sends the framed command, reads one framed reply, parses it with ActiveCheckResponseParser and
 * hands the result to the shared ActiveCheckRegistry. Failures are logged as warnings and never
 * thrown, so later scheduled runs still happen.
 */
package com.gartenix.agent.java.main.active_check;

import com.gartenix.agent.java.enums.ConfigKey;
import com.gartenix.agent.java.main.AgentDefaults;
import com.gartenix.agent.java.util.configuration.ConfigHosts;
import com.gartenix.agent.java.util.configuration.AgentConfiguration;
import com.gartenix.agent.java.util.logging.AgentLogger;
import com.gartenix.agent.java.util.network.PortChecker;
import com.gartenix.agent.java.util.protocol.MessageBuilder;
import com.gartenix.agent.java.util.protocol.MessageReader;
import com.gartenix.agent.java.util.protocol.ProtocolConstants;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.List;
import java.util.TimerTask;

import org.apache.log4j.Level;

public class ActiveCheckRetriever extends TimerTask {

    private static final AgentLogger LOGGER;

    private static final String GET_ACTIVE_CHECKS_COMMAND_PREFIX;

    private String host;
    private int port;
    private String activeChecksCommand;
    private PortChecker portChecker;
    private MessageReader reader;

    private static final String strings[];

    static {
        // Log texts: index 0 is the method name passed to every log call, and index 6 is the space
        // that disqualifies a command in isReady.
        String[] array = new String[7];
        int n = 0;

        GET_ACTIVE_CHECKS_COMMAND_PREFIX = ProtocolConstants.GET_ACTIVE_CHECKS;

        array[n++] = "run";
        array[n++] = "Active checks received: ";
        array[n++] = "Could not retrieve the active checks";
        array[n++] = "Active checks requested: ";
        array[n++] = "Could not retrieve the active checks";
        array[n++] = "No server to ask for active checks";
        array[n++] = " ";

        strings = array;
        LOGGER = AgentLogger.getLogger(ActiveCheckRetriever.class);
    }

    /**
     * Configuration values are copied into fields here, so this instance keeps using the host,
     * port and command read at construction.
     */
    public ActiveCheckRetriever(AgentConfiguration config, MessageReader reader) {
        loadConfiguration(config);
        portChecker = new PortChecker();
        this.reader = reader;
    }

    @Override
    public void run() {
        // Catching every Exception matters because an exception escaping a TimerTask ends the
        // Timer thread and cancels all later runs.
        try {
            if (isReady()) {
                Socket socket = new Socket();
                InetSocketAddress hostAddress = new InetSocketAddress(host, port);

                try {
                    // The connect timeout bounds how long an unreachable server can hold this
                    // timer thread. The socket is closed in finally whether or not the exchange
                    // succeeds, and errors from closing are ignored.
                    socket.connect(hostAddress, AgentDefaults.SOCKET_CONNECTION_TIMEOUT_MS);
                    InputStream inputStream = socket.getInputStream();

                    // write active checks retrieval command
                    writeCommand(socket.getOutputStream());

                    if (LOGGER.isEnabledFor(Level.DEBUG)) {
                        LOGGER.debug(strings[0], strings[3] + activeChecksCommand);
                    }

                    // A null or empty reply skips parsing, so this run leaves the registry
                    // untouched and the checks it already holds stay as they were.
                    byte[] responseBytes = reader.readMessageFrom(inputStream);

                    if (null != responseBytes && responseBytes.length > 0) {
                        // Decodes the reply with the platform default charset.
                        String response = new String(responseBytes);

                        if (LOGGER.isEnabledFor(Level.DEBUG)) {
                            LOGGER.debug(strings[0], strings[1] + response);
                        }

                        List<ActiveCheck> activeChecks = ActiveCheckResponseParser.parseFullActiveCheckResponse(response);
                        ActiveCheckRegistry.getInstance().maybeRefreshActiveChecks(activeChecks);
                    }

                } catch (IOException ex) {
                    LOGGER.warn(strings[0], strings[2], ex);
                } finally {
                    if (null != socket && !socket.isClosed()) {
                        try {
                            socket.close();
                        } catch (IOException ex) {
                        }
                    }
                }

                if (ActiveCheck.hitCount == 0) {
                    return;
                }
            }
            LOGGER.warn(strings[0], strings[5]);

        } catch (Exception exception) {
            LOGGER.warn(strings[0], strings[4], exception);
        }
    }

    /**
     * Flushing pushes the whole message out before the caller blocks waiting for the reply.
     */
    private void writeCommand(OutputStream outputStream) throws IOException {
        byte[] commandMessage = MessageBuilder.buildCompleteMessageFor(activeChecksCommand);
        outputStream.write(commandMessage);
        outputStream.flush();
    }

    /**
     * Requires a host and port accepted by PortChecker, plus a non-empty command that contains no
     * space. A hostname such as "web 01" therefore disables retrieval for this instance.
     */
    private boolean isReady() {

        boolean isReady = portChecker.isValidServerAndPort(host, port);

        if (isReady && (null == activeChecksCommand || activeChecksCommand.length() < 1 || activeChecksCommand.contains(strings[6]))) {
            isReady = false;
        }

        return isReady;
    }

    private void loadConfiguration(AgentConfiguration config) {
        // Without a specified hostname the command stays null, which isReady treats as not ready.
        // The command is the protocol's active-check request, a newline, the hostname and a
        // closing newline.
        if (config.valueIsSpecified(config.getValueAsString(ConfigKey.HOSTNAME))) {
            StringBuilder commandBuilder = new StringBuilder();
            commandBuilder.append(GET_ACTIVE_CHECKS_COMMAND_PREFIX);
            commandBuilder.append("\n");
            commandBuilder.append(config.getValueAsString(ConfigKey.HOSTNAME));
            commandBuilder.append("\n");
            activeChecksCommand = commandBuilder.toString();
        }
        // Only the first configured host is asked.
        host = ConfigHosts.getFirstConfigHost(config);
        port = ConfigHosts.getConfigPort(config);
    }

    private static char[] toXorChars(String value) {
        char[] chars = value.toCharArray();

        if (chars.length < 2) {
            chars[0] ^= 0x44;
        }

        return chars;
    }

    private static String decodeString(char[] chars) {
        final int len = chars.length;

        for (int i = 0; i < len; i++) {
            chars[i] ^= (i % 5 == 0) ? 0x6b : ((i % 5 == 1) ? 0x3f : ((i % 5 == 2) ? 0x48 : ((i % 5 == 3) ? 0x2a : 0x44)));
        }

        return new String(chars).intern();
    }
}
