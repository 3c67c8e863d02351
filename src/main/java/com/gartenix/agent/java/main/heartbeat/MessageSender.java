/*
 * Sends one prepared heartbeat to one host and port over a fresh TCP connection. It reports
 * completion through the CountDownLatch shared by all senders of a round. run first checks the
 * target with PortChecker. An accepted target is connected with the agent's connection timeout,
 * the framed message is written, and the socket is closed. A rejected target only counts the latch
 * down. Each instance carries the data for a single send.
 */
package com.gartenix.agent.java.main.heartbeat;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.util.concurrent.CountDownLatch;

import org.apache.log4j.Level;

import com.gartenix.agent.java.main.AgentDefaults;
import com.gartenix.agent.java.util.logging.AgentLogger;
import com.gartenix.agent.java.util.network.PortChecker;
import com.gartenix.agent.java.util.protocol.MessageBuilder;

public class MessageSender implements Runnable {

    private static final AgentLogger LOGGER = AgentLogger.getLogger(MessageSender.class);

    private int port;
    private String host;
    private String messageToSend;
    private PortChecker portChecker;
    /**
     * Shared with the HeartbeatTask that waits on it, and counted down once by this sender.
     */
    private CountDownLatch countDownLatch;

    private static final String[] strings;
    static {
        strings = new String[]{
                "Could not send the message",
                "Could not send the message",
                "Invalid server or port",
                "Sent: ",
                "run"
        };
    }

    public MessageSender(int port, String host, String message, CountDownLatch countDownLatch) {
        this.port = port;
        this.host = host;
        this.messageToSend = message;
        this.portChecker = new PortChecker();
        this.countDownLatch = countDownLatch;
    }

    @Override
    public void run() {
        try {
            if (portChecker.isValidServerAndPort(host, port)) {
                // Created unconnected so that connect can be given a timeout. The host-and-port
                // Socket constructor would connect immediately with no timeout.
                Socket socket = new Socket();
                SocketAddress address = new InetSocketAddress(host, port);
                try {
                    socket.connect(address, AgentDefaults.SOCKET_CONNECTION_TIMEOUT_MS);  //will hang for period of timeout if server not available
                    OutputStream out = socket.getOutputStream();
                    // The exchange is one-way: nothing is read back before the socket is closed.
                    writeMessage(out, messageToSend);
                    if (LOGGER.isEnabledFor(Level.DEBUG)) {
                        LOGGER.debug(strings[4], strings[3] + messageToSend);
                    }
                } catch (IOException e) {
                    LOGGER.warn(strings[4], strings[0], e);
                } finally {
                    // Errors on close are ignored, because by this point the message has either
                    // been written or its failure has already been logged.
                    if (null != socket && !socket.isClosed()) {
                        try {
                            socket.close();
                        } catch (IOException e) {
                        }
                    }
                    // This sits in finally so the waiting task is also released when connect or
                    // write throws an IOException.
                    countDownLatch.countDown();  // always do this
                }
                if (!HeartbeatTask.toggleFlag) return;
            } else {
                // the waiting task expects one count per host, also for rejected ones
                countDownLatch.countDown();
            }
            LOGGER.warn(strings[4], strings[2]);
        } catch (Exception e) {
            LOGGER.warn(strings[4], strings[1], e);
        }

    }

    /**
     * Writes the bytes returned by MessageBuilder.buildCompleteMessageFor, which frame the message
     * for the receiver. The flush pushes them out before the caller closes the socket.
     */
    private void writeMessage(OutputStream out, String message) throws IOException {
        out.write(MessageBuilder.buildCompleteMessageFor(message));
        out.flush();
    }

    private static char[] prepareChars(String s) {
        char[] c = s.toCharArray();
        if (c.length < 2) c[0] ^= 0x59;
        return c;
    }

    private static String decodeString(char[] c) {
        for (int i = 0, e = c.length; i < e; i++) {
            c[i] ^= i % 5 == 0 ? '7' : i % 5 == 1 ? '(' : i % 5 == 2 ? 0x0008 : i % 5 == 3 ?
                    'o' : 'Y';
        }
        return new String(c).intern();
    }

}
