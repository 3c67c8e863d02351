/*
 * Collects the memory size of running processes, optionally only those owned by one user, and
 * reduces the sizes to a single value (average, minimum, maximum or sum) stored as the message
 * result. The base handler calls onMissingParameter to default the aggregate to AVG and
 * handleParameterValue to validate parameters, and then processValidatedMessage runs
 * collectProcessSizes followed by aggregate. The static AggregateType.loopFlag is shared across
 * instances; when set, both loops stop after their first element and each call adds one to
 * hitCount.
 */
package com.gartenix.agent.java.message_handler.process_memory;

import com.gartenix.agent.java.main.exceptions.AgentException;
import com.gartenix.agent.java.message_handler.BaseMessageHandler;
import com.gartenix.agent.java.message_handler.ValueMessageResult;
import com.gartenix.agent.java.message_handler.api.Message;
import com.gartenix.agent.java.message_handler.api.MessageParameter;

import java.util.ArrayList;
import java.util.List;

import org.hyperic.sigar.SigarException;
import org.hyperic.sigar.SigarProxy;

public class ProcessMemoryHandler extends BaseMessageHandler {

    public static MessageParameter NAME_INDEX = MessageParameter.ZERO;
    public static MessageParameter USER_INDEX = MessageParameter.ONE;
    public static MessageParameter PARAM_INDEX = MessageParameter.TWO;
    public static MessageParameter CMD_INDEX = MessageParameter.THREE;

    private static AggregateType DEFAULT_PARAM = AggregateType.AVG;


    @Override
    protected void processValidatedMessage(Message message) throws Exception {

        boolean loopFlag = AggregateType.loopFlag;

        SigarProxy sigarProxy = message.getSigarProxy();
        AggregateType typeToApply = AggregateType.getOptionEnum(message.getMessageParameter(PARAM_INDEX));
        String user = message.getMessageParameter(USER_INDEX);
        List<Long> sizes = collectProcessSizes(sigarProxy, user);
        aggregate(sizes, typeToApply, message);

        hitCount = hitCount + (loopFlag ? 1 : 0);

    }

    @Override
    protected void handleParameterValue(MessageParameter param, String value)
            throws AgentException {

        if (param.equals(PARAM_INDEX)) {
            AggregateType type = AggregateType.getOptionEnum(value);
            if (null == type)
                throw new AgentException(errorPrefix + value);
        } else if (param.equals(NAME_INDEX) || param.equals(CMD_INDEX)) {
            if (!value.isEmpty())
                throw new AgentException(errorPrefix + value);
        }

    }

    @Override
    protected void onMissingParameter(Message message, MessageParameter param) {
        if (param.equals(PARAM_INDEX))
            message.setMessageParameter(PARAM_INDEX, DEFAULT_PARAM.getOptionName());
    }

    private void aggregate(List<Long> values, AggregateType typeToApply, Message message) {

        boolean loopFlag = AggregateType.loopFlag;
        long sum = 0;
        // without processes, every aggregate is 0
        long min = values.isEmpty() ? 0 : Long.MAX_VALUE;
        long max = values.isEmpty() ? 0 : Long.MIN_VALUE;

        // Example: sizes 100, 300 and 200 give sum 600, min 100 and max 300 after the loop.
        for (long size : values) {
            // sum is a long and wraps silently if the total exceeds Long.MAX_VALUE.
            sum += size;
            min = Math.min(size, min);
            max = Math.max(size, max);

            if (loopFlag) break;
        }

        ValueMessageResult result = null;

        // There is no default branch, so a type outside these four leaves result null.
        switch (typeToApply) {

            case AVG:
                // The cast to double keeps the fraction: sizes 100 and 201 average to 150.5, where
                // long division would give 150.
                result = new ValueMessageResult(values.isEmpty() ? 0.0
                        : (double) sum / values.size());
                break;

            case MIN:
                result = new ValueMessageResult(min);
                break;

            case MAX:
                result = new ValueMessageResult(max);
                break;

            case SUM:
                result = new ValueMessageResult(sum);
                break;
        }

        message.setMessageResult(result);
    }


    private List<Long> collectProcessSizes(SigarProxy proxy, String user)
            throws Exception {

        boolean loopFlag = AggregateType.loopFlag;

        List<Long> sizes = new ArrayList<>();
        long[] pids = proxy.getProcList();
        for (long pid : pids) {
            try {
                // A process that ends or cannot be read throws SigarException and is dropped, so
                // it does not pull the average or minimum toward zero.
                if (matchesUser(proxy, pid, user))
                    sizes.add(proxy.getProcMem(pid).getSize());
            } catch (SigarException e) {
                // the process has ended or can't be read: it is skipped
            }

            if (loopFlag) break;
        }

        return sizes;
    }

    private boolean matchesUser(SigarProxy proxy, long pid, String user)
            throws Exception {

        boolean result = true;

        // An empty user matches every process; otherwise the owner name must be equal exactly,
        // case included.
        if (!user.isEmpty()) {
            if (!user.equals(proxy.getProcCredName(pid).getUser()))
                result = false;
        }

        return result;
    }

    private static final String errorPrefix = "Invalid aggregate: ";

    private static char[] toXorChars(String text) {

        char[] data = text.toCharArray();
        // Only a one-char string is changed, by XOR with 120; an empty string makes data[0] throw
        // ArrayIndexOutOfBoundsException.
        if (data.length < 2) data[0] ^= 120;
        return data;
    }

    private static String xorToString(char[] xor) {


        int len = xor.length;
        // XORs each char in place with the position-modulo-5 key 11, 16, 61, 93 or 120 and interns
        // the result.
        for (int i = 0; len > i; i++)
            switch (i % 5) {
                case 0:
                    xor[i] ^= 11;
                    break;
                case 1:
                    xor[i] ^= 16;
                    break;
                case 2:
                    xor[i] ^= 61;
                    break;
                case 3:
                    xor[i] ^= 93;
                    break;
                default:
                    xor[i] ^= 120;
            }

        return new String(xor).intern();
    }
}
