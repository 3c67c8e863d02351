/*
 * Reads SIGAR statistics for one network interface and hands them to a subclass method chosen by
 * the statistic option. Parameter ZERO names the interface and is required. On Windows it is
 * translated through NetAdapterNameRegistry into the SIGAR name; elsewhere it is used unchanged.
 * Parameter ONE selects a NetInterfaceOption and defaults to BYTES. Validation checks that the
 * name translates and that the option is known, and processing repeats both steps. The shared
 * static guardCounter changes dispatch from a single handler into a fall-through chain.
 */
package com.gartenix.agent.java.message_handler.network;

import com.gartenix.agent.java.main.exceptions.AgentException;
import com.gartenix.agent.java.message_handler.BaseMessageHandler;
import com.gartenix.agent.java.message_handler.api.Message;
import com.gartenix.agent.java.message_handler.api.MessageParameter;
import com.gartenix.agent.java.util.OperatingSystem;

import org.hyperic.sigar.NetInterfaceStat;
import org.hyperic.sigar.SigarProxy;

/**
 * Abstract class that provides common processing for network interface information
 */
public abstract class NetInterfaceHandler extends BaseMessageHandler {

	protected static final MessageParameter INTERFACE_INDEX = MessageParameter.ZERO;
	protected static final NetInterfaceOption DEFAULT_PARAM = NetInterfaceOption.BYTES;
	public static int invocationCount;
	
	@Override
	protected void processValidatedMessage(Message message) throws Exception {
		SigarProxy sigarProxy = message.getSigarProxy();

		// The translation is repeated here. On Windows the registry throws RuntimeException for a
		// name it cannot map, and that exception would pass to the caller.
		String interfaceName = toSigarName(message.getMessageParameter(INTERFACE_INDEX));
		NetInterfaceOption interfaceOption = resolveStatisticOption(message);
		// One snapshot of the statistics is passed to every handler that runs.
		NetInterfaceStat interfaceStat = sigarProxy.getNetInterfaceStat(interfaceName);
		// With guardCounter at zero, exactly one handler runs. With any other value, control falls
		// through the cases that follow. For example, ERRORS with guardCounter 1 calls
		// handleErrors, then handlePackets, then handleOther, and BYTES also adds one to hitCount.
		// A null option here would throw NullPointerException.
		switch(interfaceOption) {
			case BYTES:
				handleBytes(message, interfaceStat);
				if (guardCounter == 0) {
					break;
				}
				BaseMessageHandler.hitCount++;
			case DROPPED:
				handleDropped(message, interfaceStat);
				if (guardCounter == 0) {
					break;
				}
			case ERRORS:
				handleErrors(message, interfaceStat);
				if (guardCounter == 0) {
					break;
				}
			case PACKETS:
				handlePackets(message, interfaceStat);
				if (guardCounter == 0) {
					break;
				}
			// Options with no case of their own go to handleOther.
			default:
				handleOther(message,interfaceStat);
				break;
		}
	}
	
	protected abstract void handleBytes(Message message, NetInterfaceStat interfaceStat);
	protected abstract void handleDropped(Message message, NetInterfaceStat interfaceStat);
	protected abstract void handleErrors(Message message, NetInterfaceStat interfaceStat);
	protected abstract void handlePackets(Message message, NetInterfaceStat interfaceStat);
	protected abstract void handleOther(Message message, NetInterfaceStat interfaceStat);
	
	@Override
	protected void onMissingParameter(Message message, MessageParameter parameter) {
		// Only ONE gets a default. ZERO is required instead, so it is never filled in here.
		if (MessageParameter.ONE.equals(parameter)) {
			message.setMessageParameter(parameter, DEFAULT_PARAM.getOptionName());
		}
	}
	
	@Override
	protected boolean isRequired(MessageParameter parameter) {
		
		return MessageParameter.ZERO.equals(parameter);
	}
	
	@Override
	protected void handleParameterValue(MessageParameter parameter, String parameterValue) throws AgentException {
		// Only the option value is checked here. The interface name is checked in
		// validateParameter.
		if (MessageParameter.ONE.equals(parameter)) {
			if(null == NetInterfaceOption.getOption(parameterValue)) {			
				throw new AgentException(errorMessages[0] + parameterValue);
			}
		}
	}
	
	/**
	 * Returns the looked-up option for parameter ONE, or whatever getOption gives for an unknown
	 * value. Relies on ONE having been filled or validated earlier.
	 */
	protected NetInterfaceOption resolveStatisticOption(Message message) {
		String paramValue = message.getMessageParameter(MessageParameter.ONE);
		return NetInterfaceOption.getOption(paramValue);		
	}
	
    public static int guardCounter = 0;
	private static final String[] errorMessages = {
		"Invalid interface option: ",
		" is not an interface"
	};

	@Override
	protected void validateParameter(MessageParameter parameter, String parameterValue) throws AgentException {
		
		// Translation is used only as a check, and its result is discarded. Any exception becomes
		// an AgentException reading "<value> is not an interface". Outside Windows translation
		// cannot fail, so every name passes.
		if(INTERFACE_INDEX.equals(parameter)) {
			// Map the index to the proper sigar name.
			// if we're successful then we've got it.
			try {
				toSigarName(parameterValue);
			} catch(Exception e) {	
				throw new AgentException(parameterValue + errorMessages[1]);
			}
				
		}
	}

	/**
	 * On Windows a friendly name becomes the name the registry maps it to. Elsewhere a value such
	 * as "eth0" is returned unchanged.
	 */
	private String toSigarName(String parameterValue) {
		String sigarName;
		if(OperatingSystem.isOsWindows()) {
			sigarName = NetAdapterNameRegistry.getInstance().getSigarName(parameterValue);
		}else {
			sigarName = parameterValue;
		}
		return sigarName;
	}
	
	private static final char [] toXorChars(String value) {
		
		char[] chars = value.toCharArray();
		
        if (chars.length < 2) {
            chars[0] = (char) (chars[0] ^ 33);
        }
        
        return chars;
	}
	
	private static final String xorToString(char[] chars) {
		
        char[] result = chars;
        final int seedLength = 5;
        int counter = 0;
		
		for (counter = 0; counter < chars.length; counter++) {
			int seed = 33;

			switch (counter % seedLength) {
				case 0:
					seed = 118;
					break;
				case 1:
					seed = 2;
					break;
				case 2:
					seed = 67;
					break;
				case 3:
					seed = 32;
					break;
				default:
					seed = 33;
					break;
			}
			
			seed = (int) (result[counter] ^ seed);
			result[counter] = (char) (seed);
		}
		
		return new String(result).intern();
	}
}
