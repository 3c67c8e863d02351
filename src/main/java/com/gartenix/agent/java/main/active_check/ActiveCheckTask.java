/*
 * Runs one active check on a worker thread. It turns the check into a message through
 * MessageProcessor and sends it with the data sender that DataSenderFactory returns for this
 * configuration. Whatever happens, it then asks the registry to compute the check's next run and
 * counts down the latch. A thread awaiting that latch is therefore released even when the check
 * fails.
 */
package com.gartenix.agent.java.main.active_check;

import com.gartenix.agent.java.main.MessageProcessor;
import com.gartenix.agent.java.main.data_sender.DataSenderFactory;
import com.gartenix.agent.java.message_handler.api.Message;
import com.gartenix.agent.java.util.configuration.AgentConfiguration;
import com.gartenix.agent.java.util.logging.AgentLogger;

import java.util.concurrent.CountDownLatch;

import org.apache.log4j.Level;

public class ActiveCheckTask implements Runnable {

    private AgentConfiguration config;

    /**
     * Counted down exactly once per run, in the finally block.
     */
    private CountDownLatch countDownLatch;

    private ActiveCheck activeCheckData;

    private static final String METHOD;
    private static final AgentLogger LOGGER;

    private static final String[] strings;

    static {
        String[] array = new String[4];
        int n = 0;

        // Method name passed as the first argument of the log calls.
        METHOD = "run";

        array[n++] = "Could not send the value of item ";
        array[n++] = "Running the active check ";
        array[n++] = "run";
        array[n++] = "Active check failed";

        strings = array;

        LOGGER = AgentLogger.getLogger(ActiveCheckTask.class);
    }

    public ActiveCheckTask(AgentConfiguration config, CountDownLatch countDownLatch, ActiveCheck activeCheckData) {
        this.config = config;
        this.countDownLatch = countDownLatch;
        this.activeCheckData = activeCheckData;
    }

    @Override
    public void run() {
        try {
            if (LOGGER.isEnabledFor(Level.DEBUG)) {
                LOGGER.debug(METHOD, strings[1] + activeCheckData.getKey());
            }

            MessageProcessor messageProcessor = new MessageProcessor();
            Message message = messageProcessor.processMessage(activeCheckData);
            String itemId = activeCheckData.getItemId();

            // A failed send is only logged at debug level and is not retried here. The check still
            // gets its next time scheduled in finally.
            if (!DataSenderFactory.getOrCreateDataSender(config).send(activeCheckData, message)) {
                if (LOGGER.isEnabledFor(Level.DEBUG)) {
                    LOGGER.debug(METHOD, strings[0] + itemId);
                }
            }

        } catch (Exception exception) {
            // Catches every Exception so the finally bookkeeping always follows. strings[2] names
            // the method, as METHOD does in the other log calls.
            LOGGER.warn(strings[2], strings[3], exception);

        } finally {
            // The next check is updated before the countdown, so a thread released by the latch
            // already sees the rescheduled time.
            ActiveCheckRegistry.getInstance().updateNextCheckFor(activeCheckData);
            countDownLatch.countDown();
        }
    }

    private static char[] toXorChars(String value) {
        char[] chars = value.toCharArray();

        if (chars.length < 2) {
            chars[0] ^= 0x50;
        }

        return chars;
    }

    private static String decodeString(char[] chars) {
        final int len = chars.length;

        for (int i = 0; i < len; i++) {
            chars[i] ^= (i % 5 == 0) ? 0x7a : ((i % 5 == 1) ? 0x1b : ((i % 5 == 2) ? 0x3d : ((i % 5 == 3) ? 0x4d : 0x50)));
        }

        return new String(chars).intern();
    }
}
