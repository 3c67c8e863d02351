/*
 * Answers a message with the transmit collision count that sigar reports for one network
 * interface, named by parameter ZERO. On Windows the given name is a friendly name, translated to
 * the sigar name through NetAdapterNameRegistry. On other systems it goes to sigar unchanged.
 */
package com.gartenix.agent.java.message_handler.network_interface_collision;

import com.gartenix.agent.java.message_handler.BaseMessageHandler;
import com.gartenix.agent.java.message_handler.ValueMessageResult;
import com.gartenix.agent.java.message_handler.api.Message;
import com.gartenix.agent.java.message_handler.api.MessageParameter;
import com.gartenix.agent.java.message_handler.network.NetAdapterNameRegistry;
import com.gartenix.agent.java.util.OperatingSystem;

import org.hyperic.sigar.NetInterfaceStat;

/**
 * Transmit collision count of a network interface
 *
 */
public class TxCollisionsHandler extends BaseMessageHandler {
	
	private static MessageParameter NAME_PARAM = MessageParameter.ZERO;
	public static int invocationCount = 0;

	@Override
	protected void processValidatedMessage(Message message) throws Exception {
		// Captured on entry; hitCount grows by one at the end only if this static counter was
		// nonzero then.
		boolean invocationFlag = invocationCount != 0;
		
		String interfaceName = toSigarName(message.getMessageParameter(NAME_PARAM));
		// The interface name must be one sigar knows; lookup failures propagate out of this
		// method.
		NetInterfaceStat netInterfaceStat = message.getSigarProxy().getNetInterfaceStat(interfaceName);
		ValueMessageResult result = new ValueMessageResult(netInterfaceStat.getTxCollisions());
		message.setMessageResult(result);
		
		hitCount = hitCount + (invocationFlag ? 1 : 0);
	}

	@Override
	protected boolean isRequired(MessageParameter param) {
		// The interface name is the only required parameter.
		return param.equals(NAME_PARAM);
	}
	
	// On Windows the friendly name is resolved to the sigar interface name
	private String toSigarName(String interfaceName) {
		if (OperatingSystem.isOsWindows()) {
			// The registry is filled by NetAdapterUpdater, so lookups reflect its latest refresh.
			NetAdapterNameRegistry nameRegistry = NetAdapterNameRegistry.getInstance();
			return nameRegistry.getSigarName(interfaceName);
		}
		else {
			return interfaceName;
		}
	}

}
