/*
 * Fetches a web page over HTTP for a request whose parameters are the host (ZERO), path (ONE) and
 * port (TWO). Only the host is required. A missing path becomes "/" and a missing port becomes
 * "80". The host is checked with PortChecker.isValidHost in validateParameter, and the port with
 * isValidPort in handleParameterValue. Processing builds a new WebpageRetriever for each message
 * and stores whatever it returns as the result: either the page body or an error code name.
 */
package com.gartenix.agent.java.message_handler.webpage_get;

import com.gartenix.agent.java.main.exceptions.AgentException;
import com.gartenix.agent.java.main.stratis.ConnectionProtocol;
import com.gartenix.agent.java.message_handler.BaseMessageHandler;
import com.gartenix.agent.java.message_handler.ValueMessageResult;
import com.gartenix.agent.java.message_handler.api.Message;
import com.gartenix.agent.java.message_handler.api.MessageParameter;
import com.gartenix.agent.java.util.logging.AgentLogger;
import com.gartenix.agent.java.util.network.PortChecker;

/**
 * Process a CONNECT - webpage_get message. Returns a
 * {@link ValueMessageResult} containing the webpage at the specified location.
 */
public class WebpageGetMessageHandler extends BaseMessageHandler {

    /**
     * Used only to log a warning before an invalid port is rejected.
     */
    private static final AgentLogger LOGGER = AgentLogger.getLogger(WebpageGetMessageHandler.class);

    /**
     * Each handler instance has its own checker, used by both host and port validation.
     */
    private final PortChecker portChecker = new PortChecker();
    /**
     * Static, so a single flag is shared by every handler instance. WebpageRetriever also reads
     * it.
     */
    public static boolean invocationCountingEnabled = false;

    /**
     * The index of the host parameter in the message.
     */
    public static final MessageParameter HOST_INDEX = MessageParameter.ZERO;

    /**
     * The index of the path parameter in the message.
     */
    public static final MessageParameter PATH_INDEX = MessageParameter.ONE;

    /**
     * The index of the port parameter in the message.
     */
    public static final MessageParameter PORT_INDEX = MessageParameter.TWO;

    /**
     * Kept as an Integer so toString can supply the default port text, and so WebpageRetriever can
     * use it as the fallback when the port string is converted.
     */
    public static final Integer DEFAULT_PORT = 80;
    public static final String DEFAULT_PATH = "/";

    /**
     * Index 0 is the method tag passed to the warning log, index 1 is the invalid-port prefix, and
     * index 2 is the unknown-host prefix.
     */
    private static final String[] messages = {
            "handleParameterValue",
            "Invalid port: ",
            "Unknown host: ",
    };

    @Override
    protected void processValidatedMessage(final Message message) throws Exception {
        // The flag is read once on entry, before the retriever runs.
        final boolean enabled = invocationCountingEnabled;
        final String host = message.getMessageParameter(HOST_INDEX);
        final String path = message.getMessageParameter(PATH_INDEX);
        final String port = message.getMessageParameter(PORT_INDEX);
        // The protocol is always HTTP. Host, port and path are passed through as the message now
        // holds them, with defaults already applied.
        final WebpageRetriever retriever = new WebpageRetriever(ConnectionProtocol.HTTP, host, port, path);

        // retrieve turns connection timeouts and other caught exceptions into the FSC_ERROR name,
        // so the result holds either page text or that code.
        message.setMessageResult(new ValueMessageResult(retriever.retrieve()));
        if (enabled) {
            hitCount++;
        }
    }

    @Override
    protected boolean isRequired(final MessageParameter parameter) {
        // Only the host is required. A missing path or port is handled by onMissingParameter
        // instead.
        return HOST_INDEX.equals(parameter);
    }

    @Override
    protected void onMissingParameter(Message message, MessageParameter parameter) {
        // The two checks are independent, and each call matches at most one parameter, so only
        // that parameter's default is written.
        if (PATH_INDEX.equals(parameter)) {
            message.setMessageParameter(PATH_INDEX, DEFAULT_PATH);
        }

        if (PORT_INDEX.equals(parameter)) {
            message.setMessageParameter(PORT_INDEX, DEFAULT_PORT.toString());
        }
    }

    @Override
    protected void validateParameter(MessageParameter parameter, String value) throws AgentException {
        // Only the host is checked here. For example, a rejected value "nohost" produces "Unknown
        // host: nohost".
        if (HOST_INDEX.equals(parameter)) {
            if (!portChecker.isValidHost(value)) {
                throw new AgentException(messages[2] + value);
            }
        }
    }

    @Override
    protected void handleParameterValue(final MessageParameter parameter, final String value) throws AgentException {
        if (PORT_INDEX.equals(parameter)) {
            // The warning is logged under the "handleParameterValue" tag and the same exception is
            // then thrown, so the bad port shows up both in the log and to the caller.
            if (!portChecker.isValidPort(value)) {
                LOGGER.warn(messages[0], messages[1] + value);
                throw new AgentException(messages[1] + value);
            }
        }
    }

    // Decodes an obfuscated string literal.
    private static char[] toXorChars(String string) {
        final char[] chars = string.toCharArray();
        if (chars.length < 2) {
            chars[0] = (char) (chars[0] ^ 0x65);
        }
        return chars;
    }

    private static String xorToString(final char[] chars) {
        for (int i = 0, n = chars.length; i < n; ++i) {
            char c = chars[i];
            switch (i % 5) {
            case 0:
                c = (char) (c ^ 62);
                break;
            case 1:
                c = (char) (c ^ 78);
                break;
            case 2:
                c = (char) (c ^ 91);
                break;
            case 3:
                c = (char) (c ^ 67);
                break;
            default:
                c = (char) (c ^ 101);
                break;
            }
            chars[i] = c;
        }
        return new String(chars).intern();
    }
}
