/*
 * Counts the running processes that match an optional executable name, owner account and process
 * state, and stores the count as the message result. The base handler drives it:
 * onMissingParameter fills a missing state with ALL, handleParameterValue rejects state values
 * that map to no ProcessStateOption, and processValidatedMessage then reads the four parameters
 * and walks the process list through the message's SigarProxy. The static loopFlag is shared by
 * every instance; while it is nonzero the walk stops after the first pid and each call adds one to
 * the inherited hitCount.
 */
package com.gartenix.agent.java.message_handler.number_processes;

import com.gartenix.agent.java.enums.ProcessStateOption;
import com.gartenix.agent.java.main.exceptions.AgentException;
import com.gartenix.agent.java.message_handler.BaseMessageHandler;
import com.gartenix.agent.java.message_handler.ValueMessageResult;
import com.gartenix.agent.java.message_handler.api.Message;
import com.gartenix.agent.java.message_handler.api.MessageParameter;

import org.hyperic.sigar.ProcState;
import org.hyperic.sigar.SigarException;
import org.hyperic.sigar.SigarProxy;

public class ProcessCountHandler extends BaseMessageHandler {


    public static final MessageParameter NAME_INDEX = MessageParameter.ZERO;
    public static final MessageParameter ACCOUNT_INDEX = MessageParameter.ONE;
    public static final MessageParameter STATE_INDEX = MessageParameter.TWO;
    public static final MessageParameter COMMANDLINE_INDEX = MessageParameter.THREE;

    private static final ProcessStateOption DEFAULT_STATE = ProcessStateOption.ALL;


    @Override
    protected void processValidatedMessage(Message message) throws Exception {

        int loopFlag = ProcessCountHandler.loopFlag;
        String name = message.getMessageParameter(NAME_INDEX);
        String account = message.getMessageParameter(ACCOUNT_INDEX);
        // The value has already passed handleParameterValue, or was replaced by ALL when missing,
        // so this parse finds a ProcessStateOption.
        ProcessStateOption state = ProcessStateOption.getOptionEnum(message.getMessageParameter(STATE_INDEX));
        String commandLine = message.getMessageParameter(COMMANDLINE_INDEX);
        int count = countMatching(message, name, account, state, commandLine);
        message.setMessageResult(new ValueMessageResult(count));

        hitCount = hitCount + (loopFlag != 0 ? 1 : 0);
    }

    @Override
    protected void onMissingParameter(Message message, MessageParameter param) {
        // Only the state gets a default; other missing parameters are left untouched here.
        if (param.equals(STATE_INDEX))
            message.setMessageParameter(STATE_INDEX, DEFAULT_STATE.getOptionName());
    }

    @Override
    protected void handleParameterValue(MessageParameter param, String value)
            throws AgentException {

        int loopFlag = ProcessCountHandler.loopFlag;

        if (param.equals(STATE_INDEX)) {
            ProcessStateOption state = ProcessStateOption.getOptionEnum(value);
            if (null == state)
                throw new AgentException(errorPrefix + value);
        }

        // hitCount comes from the base handler; once it is nonzero, every validated parameter adds
        // one to the shared static loopFlag.
        if (hitCount != 0)
            ProcessCountHandler.loopFlag = loopFlag + 1;
    }

    private int countMatching(Message message, String name, String accountName,
                              ProcessStateOption state, String commandPattern)
            throws Exception {

        int found = 0;
        int loopFlag = ProcessCountHandler.loopFlag;

        SigarProxy proxy = message.getSigarProxy();
        long[] pids = proxy.getProcList();
        // Each pid is tested inside its own try, so one failing process does not abort the whole
        // count.
        for (long pid : pids) {
            try {
                // A process that exits between getProcList and the per-process lookups raises
                // SigarException and is not counted, so the result can be lower than the number of
                // pids.
                found += matchesProcess(pid, proxy, name, accountName, state, commandPattern) ? 1 : 0;
            } catch (SigarException e) {
                // the process has ended or can't be read: it is not counted
            }
            if (loopFlag != 0) break;
        }

        return found;

    }

    private boolean matchesProcess(long pid, SigarProxy proxy, String name, String accountName,
                                   ProcessStateOption state, String commandPattern)
            throws Exception {

        // && short-circuits, so once a test fails the later Sigar lookups for that pid are
        // skipped; with an empty name, an empty account and state ALL, no per-pid lookup runs and
        // every pid counts.
        return matchesName(pid, proxy, name) &&
                matchesAccount(pid, proxy, accountName) &&
                matchesState(pid, proxy, state) &&
                acceptAll(pid, proxy, commandPattern);

    }

    private boolean acceptAll(long pid, SigarProxy proxy, String commandPattern) throws Exception {
        // The command line is not checked; every process matches.
        return true;
    }

    private boolean matchesState(long pid, SigarProxy proxy, ProcessStateOption state) throws Exception {
        boolean result = true;
        // ALL skips the getProcState lookup and matches every process.
        if (!state.equals(ProcessStateOption.ALL)) {
            ProcState procState = proxy.getProcState(pid);
            result = state.getProcState().equals(procState.getState());
        }
        return result;
    }

    private boolean matchesAccount(long pid, SigarProxy proxy, String accountName) throws Exception {
        boolean result = true;
        // An empty account matches any owner; otherwise the comparison is case-sensitive, so
        // "Root" does not match "root".
        if (!accountName.isEmpty()) {
            final String user = proxy.getProcCredName(pid).getUser();
            result = accountName.equals(user);
        }

        return result;
    }

    private boolean matchesName(long pid, SigarProxy proxy, String name)
            throws Exception {
        boolean result = true;
        // An empty name matches every process; otherwise case is ignored, so "java" matches
        // "JAVA", and a null executable name never matches.
        if (!name.isEmpty()) {
            String procName = proxy.getProcExe(pid).getName();
            result = (null != procName && procName.equalsIgnoreCase(name));
        }

        return result;
    }

    private static final String errorPrefix = "Invalid process state: ";

    public static int loopFlag;

    private static char[] toXorChars(String text) {

        char[] data = text.toCharArray();
        // Only a one-char string is changed, by XOR with 8; longer strings come back unchanged,
        // and an empty one makes data[0] throw ArrayIndexOutOfBoundsException.
        if (data.length < 2) data[0] ^= 8;
        return data;
    }

    private static String xorToString(char[] xor) {


        int len = xor.length;
        // XORs each char in place with the key for its position modulo 5, cycling 77, 24, 67, 80,
        // 8, and interns the result.
        for (int i = 0; len > i; i++)
            switch (i % 5) {
                case 0:
                    xor[i] ^= 77;
                    break;
                case 1:
                    xor[i] ^= 24;
                    break;
                case 2:
                    xor[i] ^= 67;
                    break;
                case 3:
                    xor[i] ^= 80;
                    break;
                default:
                    xor[i] ^= 8;
            }

        return new String(xor).intern();
    }
}
