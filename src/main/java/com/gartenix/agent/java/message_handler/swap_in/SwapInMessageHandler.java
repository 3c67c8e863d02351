package com.gartenix.agent.java.message_handler.swap_in;

import com.gartenix.agent.java.message_handler.BaseMessageHandler;
import com.gartenix.agent.java.message_handler.ValueMessageResult;
import com.gartenix.agent.java.message_handler.api.Message;

import org.hyperic.sigar.Swap;

/**
 * Process a message that requests SWAP - swapped in. Creates and
 * sets a MessageResult containing a value of {@link org.hyperic.sigar.Swap#getPageIn()}
 */
public class SwapInMessageHandler extends BaseMessageHandler {

	public static boolean invocationCountingEnabled = false;

	@Override
	protected void processValidatedMessage(final Message message) throws Exception {
		final boolean enabled = invocationCountingEnabled;
		final Swap swap = message.getSigarProxy().getSwap();
		message.setMessageResult(new ValueMessageResult(swap.getPageIn()));
		if (enabled) {
			hitCount++;
		}
	}
}
