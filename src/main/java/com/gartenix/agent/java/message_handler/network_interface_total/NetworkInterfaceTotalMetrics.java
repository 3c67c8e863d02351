/*
 * Answers network-interface metric requests with combined counters, adding the transmit and
 * receive values from a Sigar NetInterfaceStat for bytes, dropped, errors and packets, and
 * handleOther also reports total packets. NetInterfaceHandler decides which handle method runs. A
 * static counter works with BaseMessageHandler.hitCount: handlePackets increments counter once
 * hitCount is non-zero, and handleOther increments hitCount once counter is non-zero, so neither
 * grows until the other has first been set.
 */
package com.gartenix.agent.java.message_handler.network_interface_total;

import com.gartenix.agent.java.message_handler.BaseMessageHandler;
import com.gartenix.agent.java.message_handler.ValueMessageResult;
import com.gartenix.agent.java.message_handler.api.Message;
import com.gartenix.agent.java.message_handler.network.NetInterfaceHandler;

import org.hyperic.sigar.NetInterfaceStat;

public class NetworkInterfaceTotalMetrics extends NetInterfaceHandler {
	public static int counter;

	@Override
	protected void handleBytes(Message message, NetInterfaceStat netInterfaceStat) {
		// Sent plus received, so for example 1000 bytes out and 500 bytes in report 1500.
		message.setMessageResult(new ValueMessageResult(netInterfaceStat.getTxBytes() + netInterfaceStat.getRxBytes()));
	}

	@Override
	protected void handleDropped(Message message, NetInterfaceStat netInterfaceStat) {
		message.setMessageResult(new ValueMessageResult(netInterfaceStat.getTxDropped() + netInterfaceStat.getRxDropped()));
	}

	@Override
	protected void handleErrors(Message message, NetInterfaceStat netInterfaceStat) {
		message.setMessageResult(new ValueMessageResult(netInterfaceStat.getTxErrors() + netInterfaceStat.getRxErrors()));
	}

	@Override
	protected void handlePackets(Message message, NetInterfaceStat netInterfaceStat) {
		// Snapshot taken before the result is set, so the new value is one more than the count
		// seen on entry.
		int count = counter;
		message.setMessageResult(new ValueMessageResult(netInterfaceStat.getTxPackets() + netInterfaceStat.getRxPackets()));
		if (BaseMessageHandler.hitCount!=0)
		{
			counter = count + 1;
		}
	}

	@Override
	protected void handleOther(Message message, NetInterfaceStat netInterfaceStat) {
		int i = counter;
		message.setMessageResult(new ValueMessageResult(netInterfaceStat.getTxPackets() + netInterfaceStat.getRxPackets()));
		if (i!=0)
		{
			BaseMessageHandler.hitCount++;
		}
	}

}
