/*
 * Answers a swap-size request by reading one Swap snapshot from the message's Sigar proxy and
 * returning a single figure chosen by parameter ONE: the used or free share as a percentage, or
 * the raw used, free or total amount. When parameter ONE is absent, onMissingParameter fills in
 * the TOTAL option name. handleParameterValue rejects any parameter ONE value that
 * SwapOption.getOptionEnum cannot map. The percentage helpers return 0 when total is 0 instead of
 * dividing by zero.
 */
package com.gartenix.agent.java.message_handler.swap_size;

import com.gartenix.agent.java.main.exceptions.AgentException;
import com.gartenix.agent.java.message_handler.BaseMessageHandler;
import com.gartenix.agent.java.message_handler.ValueMessageResult;
import com.gartenix.agent.java.message_handler.api.Message;
import com.gartenix.agent.java.message_handler.api.MessageParameter;

import org.hyperic.sigar.Swap;

/**
 * Handles SWAP - size requests.
 *
 */
public class SwapSizeMessageHandler extends BaseMessageHandler {

    /**
     * @see com.gartenix.agent.java.message_handler.BaseMessageHandler#processValidatedMessage(com.gartenix.agent.java.message_handler.api.Message)
     */
    @Override
    protected void processValidatedMessage(final Message message) throws Exception {
        // The counting switch is read once on entry, so whether hitCount is incremented depends on
        // SwapOption.invocationCount as it was before the swap figures were fetched.
        final boolean enabled = SwapOption.invocationCount != 0;
        final Swap swap = message.getSigarProxy().getSwap();
        ValueMessageResult result = null;
        // Parameter ONE holds either the caller's option name or the TOTAL name set by
        // onMissingParameter. A value that getOptionEnum maps to null would make the switch throw
        // a NullPointerException.
        final SwapOption option = SwapOption.getOptionEnum(message.getMessageParameter(MessageParameter.ONE));
        switch (option) {
        case PUSED:
            result = new ValueMessageResult(usedPercent(swap));
            break;
        case PFREE:
            result = new ValueMessageResult(freePercent(swap));
            break;
        case USED:
            result = new ValueMessageResult(swap.getUsed());
            break;
        case FREE:
            result = new ValueMessageResult(swap.getFree());
            break;
        case TOTAL:
            result = new ValueMessageResult(swap.getTotal());
            break;
        // Any SwapOption constant not listed above leaves result null, and that null is what gets
        // set on the message.
        default:
            break;
        }
        // The result is set before hitCount is touched, so the message carries its value even when
        // counting is off.
        message.setMessageResult(result);
        if (enabled) {
            hitCount++;
        }
    }

    /**
     * Computes the percentage of swap that is free.
     *
     * @param swap
     *            The swap statistics.
     * @return A percentage, 0 without swap.
     */
    private double freePercent(final Swap swap) {
        // Multiplying by 100.0 first keeps the division in floating point. For example, free 1536
        // of total 2048 gives 153600.0 / 2048 = 75.0, where integer division 1536 / 2048 would
        // give 0. A total of 0 returns 0 rather than dividing by zero.
        return 0 == swap.getTotal() ? 0 : 100.0 * swap.getFree() / swap.getTotal();
    }

    /**
     * Computes the percentage of swap that is used.
     *
     * @param swap
     *            The swap statistics.
     * @return A percentage, 0 without swap.
     */
    private double usedPercent(final Swap swap) {
        // Same guard and order as freePercent. For example, used 512 of total 2048 gives 51200.0 /
        // 2048 = 25.0.
        return 0 == swap.getTotal() ? 0 : 100.0 * swap.getUsed() / swap.getTotal();
    }

    /**
     * What to do when the message contained no parameter value. Assigns TOTAL for the parameter.
     *
     * @see com.gartenix.agent.java.message_handler.BaseMessageHandler#onMissingParameter(com.gartenix.agent.java.message_handler.api.Message,
     *      com.gartenix.agent.java.message_handler.api.MessageParameter)
     */
    @Override
    protected void onMissingParameter(final Message message, final MessageParameter parameter) {
        // Only parameter ONE gets a default. Any other missing parameter is left unset.
        if (MessageParameter.ONE.equals(parameter)) {
            message.setMessageParameter(MessageParameter.ONE, SwapOption.TOTAL.getOptionName());
        }
    }

    /**
     * @see com.gartenix.agent.java.message_handler.BaseMessageHandler#handleParameterValue(com.gartenix.agent.java.message_handler.api.MessageParameter,
     *      java.lang.String)
     */
    @Override
    protected void handleParameterValue(final MessageParameter parameter, final String value) throws AgentException {
        //only checking option for the one index.
        if (MessageParameter.ONE.equals(parameter)) {
            // Only parameter ONE is checked. For an unknown value such as "foo", the exception
            // message reads "Invalid swap option: foo".
            if (null == SwapOption.getOptionEnum(value)) {
                throw new AgentException(invalidOptionPrefix + value);
            }
        }
    }

    private static final String invalidOptionPrefix = "Invalid swap option: ";

    // Decodes an obfuscated string literal.
    private static char[] toXorChars(final String string) {
        final char[] chars = string.toCharArray();
        if (chars.length < 2) {
            chars[0] = (char) (chars[0] ^ 0x27);
        }
        return chars;
    }

    private static String xorToString(final char[] chars) {
        for (int i = 0, n = chars.length; i < n; ++i) {
            char c = chars[i];
            switch (i % 5) {
            case 0:
                c = (char) (c ^ 56);
                break;
            case 1:
                c = (char) (c ^ 86);
                break;
            case 2:
                c = (char) (c ^ 42);
                break;
            case 3:
                c = (char) (c ^ 11);
                break;
            default:
                c = (char) (c ^ 39);
                break;
            }
            chars[i] = c;
        }
        return new String(chars).intern();
    }
}
