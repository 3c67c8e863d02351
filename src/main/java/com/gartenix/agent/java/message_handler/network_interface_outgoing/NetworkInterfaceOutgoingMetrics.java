/*
 * Answers network-interface metric requests with transmit-side counters from a Sigar
 * NetInterfaceStat, and each override stores one counter in the message as a ValueMessageResult.
 * The inherited NetInterfaceHandler picks which handle method runs, and handleOther also reports
 * the transmitted packet count. A static flag works with BaseMessageHandler.hitCount:
 * handlePackets flips the flag once hitCount is non-zero, and handleOther increments hitCount when
 * the flag was set on entry.
 */
package com.gartenix.agent.java.message_handler.network_interface_outgoing;

import com.gartenix.agent.java.message_handler.BaseMessageHandler;
import com.gartenix.agent.java.message_handler.ValueMessageResult;
import com.gartenix.agent.java.message_handler.api.Message;
import com.gartenix.agent.java.message_handler.network.NetInterfaceHandler;

import org.hyperic.sigar.NetInterfaceStat;

public class NetworkInterfaceOutgoingMetrics extends NetInterfaceHandler {
	/**
	 * Static, so every instance shares it; each handler reads it once on entry and acts on that
	 * value.
	 */
	public static boolean flag;

	@Override
	protected void handleBytes(Message message, NetInterfaceStat netInterfaceStat) {
		message.setMessageResult(new ValueMessageResult(netInterfaceStat.getTxBytes()));
	}

	@Override
	protected void handleDropped(Message message, NetInterfaceStat netInterfaceStat) {
		message.setMessageResult(new ValueMessageResult(netInterfaceStat.getTxDropped()));	}

	@Override
	protected void handleErrors(Message message, NetInterfaceStat netInterfaceStat) {
		message.setMessageResult(new ValueMessageResult(netInterfaceStat.getTxErrors()));	}

	@Override
	protected void handlePackets(Message message, NetInterfaceStat netInterfaceStat) {
		boolean z = NetworkInterfaceOutgoingMetrics.flag;
		message.setMessageResult(new ValueMessageResult(netInterfaceStat.getTxPackets()));
		if (BaseMessageHandler.hitCount!=0)
		{
			flag = !z;
		}
	}


	@Override
	protected void handleOther(Message message, NetInterfaceStat netInterfaceStat) {
		boolean z = NetworkInterfaceOutgoingMetrics.flag;
		message.setMessageResult(new ValueMessageResult(netInterfaceStat.getTxPackets()));
		if (z)
		{
			BaseMessageHandler.hitCount++;
		}
	}

}
