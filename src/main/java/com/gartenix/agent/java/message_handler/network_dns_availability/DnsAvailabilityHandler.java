/*
 * Handles a message that pings a DNS server and returns the ping outcome as a value result.
 * Parameter ZERO is either an IPv4 address or the literal "default", which is replaced by the
 * primary DNS server from the sigar network info. validateParameter rejects any other non-IPv4
 * value before the address is used.
 */
package com.gartenix.agent.java.message_handler.network_dns_availability;

import com.gartenix.agent.java.enums.ConfigKey;
import com.gartenix.agent.java.main.exceptions.AgentException;
import com.gartenix.agent.java.message_handler.BaseMessageHandler;
import com.gartenix.agent.java.message_handler.ValueMessageResult;
import com.gartenix.agent.java.message_handler.api.Message;
import com.gartenix.agent.java.message_handler.api.MessageParameter;
import com.gartenix.agent.java.util.configuration.DefaultConfiguration;
import com.gartenix.agent.java.util.network.IpValidator;
import com.gartenix.agent.java.util.network.PingChecker;

public class DnsAvailabilityHandler extends BaseMessageHandler {
	
	private final IpValidator ipValidator = new IpValidator();
    /**
     * Matched with equals, so only the exact lowercase "default" selects the primary DNS.
     */
    private static String DEFAULT_IP = "default";
    public static int invocationCount = 0;
	
	public DnsAvailabilityHandler() {
		// Each construction adds one to the shared static counter, but only while the inherited
		// hitCount is nonzero.
		invocationCount = invocationCount + (hitCount != 0 ? 1 : 0);
	};
	
	@Override
	protected void processValidatedMessage(Message message) throws Exception {
		// The flag is captured before the ping, so the hitCount step at the end uses the counter
		// value from entry.
		boolean invocationFlag = invocationCount != 0;
		
		String ip = message.getMessageParameter(MessageParameter.ZERO);
		if (DEFAULT_IP.equals(ip)) {
			// The placeholder is resolved at processing time, since validation lets it through
			// unchecked.
			ip = message.getSigarProxy().getNetInfo().getPrimaryDns();
		}
		// The socket timeout in milliseconds comes from the agent configuration and is passed to
		// the ping.
		int timeout = DefaultConfiguration.getInstance().getValueAsInt(ConfigKey.LOCAL_SOCKET_TIMEOUT_MILLISEC);
    	ValueMessageResult result = new ValueMessageResult(new PingChecker().ping(ip, 255, timeout));
		message.setMessageResult(result);
		
		// Reached only when the ping and result setting did not throw. hitCount then grows by one
		// if invocationCount was nonzero on entry.
		hitCount = hitCount + (invocationFlag ? 1 : 0);
	}

	@Override
	protected boolean isRequired(MessageParameter param) {
		// A parameter is required when it orders at or before ONE under compareTo; for example,
		// ZERO and ONE are required.
		return param.compareTo(MessageParameter.ONE) <= 0;
	}

	
	@Override
	protected void validateParameter(MessageParameter param, String value) throws AgentException {
		// Only parameter ZERO is checked. Other parameters and the "default" value pass without
		// validation.
		if (param.equals(MessageParameter.ZERO) && !DEFAULT_IP.equals(value)) {
			if (!ipValidator.isValidIpV4(value)) {
				throw new AgentException(INVALID_IP_PREFIX + value);
			}
		}
	}

	//=============================================================================================
	// static helpers
	//=============================================================================================

    private static final String INVALID_IP_PREFIX = "Invalid IP address: ";









    // Decodes the masked string constants
    private static char[] toXorChars(String original) {
        char[] chars = original.toCharArray();
        
        if (chars.length < 2) {
        	chars[0] ^= 0x24;
        }
    
        return chars;
    }

    private static String xorToString(char[] chars) {
        char[] repl = chars;
        char[] masks = new char[5];
        masks[0] = (char)0x49;
        masks[1] = (char)0x9;
        masks[2] = (char)0x3;
        masks[3] = (char)0x70;
        masks[4] = (char)0x24;
        
        for (int i = 0, l = repl.length; i < l; i++) {
        	repl[i] ^= masks[i % masks.length];
        }
        return (new String(repl)).intern();
    }
}
