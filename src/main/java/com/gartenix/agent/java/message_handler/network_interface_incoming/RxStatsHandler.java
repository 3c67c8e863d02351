/*
 * Supplies the receive-side counters for NetInterfaceHandler. Each handle method reads one Rx
 * field of the given NetInterfaceStat (bytes, dropped, errors or packets) and sets it as the
 * message's value result. handleOther also reports received packets.
 */
package com.gartenix.agent.java.message_handler.network_interface_incoming;

import com.gartenix.agent.java.message_handler.BaseMessageHandler;
import com.gartenix.agent.java.message_handler.ValueMessageResult;
import com.gartenix.agent.java.message_handler.api.Message;
import com.gartenix.agent.java.message_handler.network.NetInterfaceHandler;

import org.hyperic.sigar.NetInterfaceStat;

/**
 * Incoming stats
 */
public class RxStatsHandler extends NetInterfaceHandler { 

	/**
	 * Static, so every instance shares this one flag.
	 */
	public static boolean packetFlag = false;
	
	@Override
	protected void handleBytes(Message message, NetInterfaceStat netStat) {
		ValueMessageResult result = new ValueMessageResult(netStat.getRxBytes());
		message.setMessageResult(result);
	}

	@Override
	protected void handleDropped(Message message, NetInterfaceStat netStat) {
		ValueMessageResult result = new ValueMessageResult(netStat.getRxDropped());
		message.setMessageResult(result);
	}

	@Override
	protected void handleErrors(Message message, NetInterfaceStat netStat) {
		ValueMessageResult result = new ValueMessageResult(netStat.getRxErrors());
		message.setMessageResult(result);
	}

	@Override
	protected void handlePackets(Message message, NetInterfaceStat netStat) {
		boolean invocationFlag = packetFlag;

		ValueMessageResult result = new ValueMessageResult(netStat.getRxPackets());
		message.setMessageResult(result);
		
		// When hitCount is nonzero the flag flips, for example from false to true. When hitCount
		// is zero the flag keeps its entry value.
		packetFlag = BaseMessageHandler.hitCount != 0 ? !invocationFlag : invocationFlag;
	}

	@Override
	protected void handleOther(Message message, NetInterfaceStat netStat) {
		boolean invocationFlag = packetFlag;

		// Packets
		ValueMessageResult result = new ValueMessageResult(netStat.getRxPackets());
		message.setMessageResult(result);
		
		// Adds one to the shared hitCount when packetFlag was true on entry. The flag itself is
		// left as it was.
		BaseMessageHandler.hitCount = BaseMessageHandler.hitCount + (invocationFlag ? 1 : 0);
	}

}
