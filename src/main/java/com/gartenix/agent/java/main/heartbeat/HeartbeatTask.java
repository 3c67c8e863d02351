/*
 * Runs one heartbeat round each time its timer fires. It builds a single message, hands it to one
 * MessageSender per configured host on a shared thread pool, and blocks the timer thread until the
 * round's latch reaches zero. The constructor wires a HeartbeatMessageCreator from manifest build
 * info, file-based upgrade info and a Sigar-backed IP provider. That creator is reused for every
 * round. Exceptions in a round are logged and swallowed, so a failed round does not stop later
 * ones.
 */
package com.gartenix.agent.java.main.heartbeat;

import com.gartenix.agent.java.enums.ConfigKey;
import com.gartenix.agent.java.main.AgentDefaults;
import com.gartenix.agent.java.message_handler.BaseMessageHandler;
import com.gartenix.agent.java.util.NamedThreadFactory;
import com.gartenix.agent.java.util.ThreadPools;
import com.gartenix.agent.java.util.buildinfo.ManifestBuildInfo;
import com.gartenix.agent.java.util.configuration.AgentConfiguration;
import com.gartenix.agent.java.util.configuration.ConfigHosts;
import com.gartenix.agent.java.util.logging.AgentLogger;
import com.gartenix.agent.java.util.network.SigarIpProvider;
import com.gartenix.agent.java.util.upgradeinfo.FileUpgradeInfo;

import java.util.TimerTask;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;

import org.apache.log4j.Level;
import org.hyperic.sigar.SigarProxy;

/**
 * This task is run by the {@link HeartbeatTimer} to prepare and send heartbeats
 * over a set period of time
 */
public class HeartbeatTask extends TimerTask {

    private static final AgentLogger LOGGER = AgentLogger.getLogger(HeartbeatTask.class);

    private final HeartbeatMessageCreator messageCreator;
    private final AgentConfiguration config;

    /**
     * One pool serves every round of this task, so senders from different rounds share its
     * threads.
     */
    private final Executor executor;
    public static boolean toggleFlag;

    /**
     * Log texts; the entries "run" are passed as the first logger argument alongside the message.
     */
    private static final String[] strings;
    static {
        strings = new String[]{
                "Could not send the heartbeats",
                "run",
                "run",
                ", message: ",
                ":",
                "run",
                "Heartbeat to ",
                "Heartbeat failed"
        };
    }

    static {
        toggleFlag = false;
    }

    public HeartbeatTask(AgentConfiguration config, SigarProxy sigarProxy) {
        super();
        final boolean inverted = toggleFlag;
        // Core and maximum pool size are both MAX_CONCURRENT_HEARTBEAT_SENDERS. The keep-alive
        // passed is PING_PERIOD plus 5, with TimeUnit.SECONDS as its unit.
        this.executor = ThreadPools.newFlexThreadPool(AgentDefaults.MAX_CONCURRENT_HEARTBEAT_SENDERS, AgentDefaults.MAX_CONCURRENT_HEARTBEAT_SENDERS, config.getValueAsLong(ConfigKey.PING_PERIOD) + 5, TimeUnit.SECONDS, new NamedThreadFactory(MessageSender.class));
        this.config = config;
        this.messageCreator = new HeartbeatMessageCreator(new ManifestBuildInfo(), config, new FileUpgradeInfo(config), new SigarIpProvider(sigarProxy));
        if (BaseMessageHandler.hitCount != 0) toggleFlag = !inverted;
    }

    /**
     * This will attempt to send the same heartbeat to all hosts configured over
     * the lifetime of a configured period of time.
     *
     * The MessageSender will handling checking if the communication between the
     * host and agent is valid as well.
     */
    @Override
    public void run() {
        try {
            // A null or empty host list makes the round a no-op, and in that case no message is
            // built.
            String[] hosts = ConfigHosts.getAllConfigHosts(config);
            if (null != hosts && hosts.length > 0) {
                // Built once per round, so every host receives the same text.
                String messageToSend = messageCreator.prepareMessage();
                int port = ConfigHosts.getConfigPort(config);
                // The count equals the host count, and each MessageSender counts down once when it
                // finishes or rejects its target. The wait below ends only after every host has
                // been handled.
                CountDownLatch countDownLatch = new CountDownLatch(hosts.length);
                for (String host : hosts) {
                    // The guard skips building the concatenated debug string when debug logging is
                    // off.
                    if (LOGGER.isEnabledFor(Level.DEBUG)) {
                        LOGGER.debug(strings[5], strings[6] + host + strings[4] + port + strings[3] + messageToSend);
                    }
                    MessageSender messageSender = new MessageSender(port, host, messageToSend, countDownLatch);
                    executor.execute(messageSender);
                }
                // This blocks the Timer thread, so the next fixed-rate run cannot start until all
                // senders of this round have counted down. Slow connects therefore delay the
                // following heartbeats, and Timer then runs the late ones in quick succession.
                awaitLatch(countDownLatch);
            }
        } catch (Exception e) {
            // An exception escaping run would end the Timer's thread and stop every later
            // heartbeat, so everything is caught here.
            LOGGER.warn(strings[2], strings[7], e);
        }
    }

    /**
     * On interruption the wait ends early and the round returns. Senders still in progress keep
     * running on the pool.
     */
    private void awaitLatch(CountDownLatch countDownLatch) {
        try {
            countDownLatch.await();
        } catch (InterruptedException e) {
            LOGGER.warn(strings[1], strings[0], e);
        }
    }

    private static char[] prepareChars(String s) {
        char[] c = s.toCharArray();
        if (c.length < 2) c[0] ^= 0x34;
        return c;
    }

    private static String decodeString(char[] c) {
        for (int i = 0, e = c.length; i < e; i++) {
            c[i] ^= i % 5 == 0 ? ';' : i % 5 == 1 ? '-' : i % 5 == 2 ? 0x0014 : i % 5 == 3 ?
                    '\u0015' : '4';
        }
        return new String(c).intern();
    }
}
