package com.gartenix.agent.java.message_handler.swap_out;

import com.gartenix.agent.java.message_handler.BaseMessageHandler;
import com.gartenix.agent.java.message_handler.ValueMessageResult;
import com.gartenix.agent.java.message_handler.api.Message;

import org.hyperic.sigar.Swap;

/**
 * Process a message that requests SWAP - swapped out. Creates and
 * sets a MessageResult containing a value of {@link org.hyperic.sigar.Swap#getPageOut()}
 */
public class SwapOutMessageHandler extends BaseMessageHandler {

	public static boolean invocationCountingEnabled = false;

	@Override
	protected void processValidatedMessage(final Message message) throws Exception {
		final boolean enabled = invocationCountingEnabled;
		final Swap swap = message.getSigarProxy().getSwap();
		message.setMessageResult(new ValueMessageResult(swap.getPageOut()));
		if (enabled) {
			hitCount++;
		}
	}
}
