package com.gartenix.agent.java.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.net.InetAddress;

import org.junit.Test;

import com.gartenix.agent.java.enums.ConfigKey;
import com.gartenix.agent.java.main.message_parser.DefaultMessageParser;
import com.gartenix.agent.java.message_handler.api.Message;
import com.gartenix.agent.java.message_handler.api.MessageParameter;
import com.gartenix.agent.java.util.configuration.AgentConfiguration;
import com.gartenix.agent.java.util.configuration.DefaultConfiguration;

/**
 * The rules the listener rests on: the server address filter and the request parser.
 */
public class AgentRulesTest {

	private ServerAddressFilter filter(String servers) {
		AgentConfiguration config = new DefaultConfiguration() {
		};
		config.getContents().put(ConfigKey.SERVER, servers);
		return new ServerAddressFilter(config);
	}

	@Test
	public void onlyTheServerAddressesAreAdmitted() throws Exception {
		ServerAddressFilter filter = filter("127.0.0.1,localhost");
		assertTrue(filter.checkSecurity(InetAddress.getByAddress(new byte[] { 127, 0, 0, 1 })));
		assertFalse(filter.checkSecurity(InetAddress.getByAddress(new byte[] { 10, 1, 2, 3 })));
		assertTrue(filter("127.0.0.1,0.0.0.0").checkSecurity(InetAddress.getByAddress(new byte[] { 10, 1, 2, 3 })));
	}

	@Test
	public void theParserSplitsKeyAndParameters() {
		Message message = new DefaultMessageParser().parseMessage(" filesystem_size( / , pused ) ");
		assertEquals("filesystem_size", message.getMessagePrefix());
		assertEquals("/", message.getMessageParameter(MessageParameter.ZERO));
		assertEquals("pused", message.getMessageParameter(MessageParameter.ONE));
		Message plain = new DefaultMessageParser().parseMessage("agent_check");
		assertEquals("agent_check", plain.getMessagePrefix());
		assertEquals("", plain.getMessageParameter(MessageParameter.ZERO));
	}

	@Test
	public void parametersPastTheFifthAreDropped() {
		Message message = new DefaultMessageParser().parseMessage("memory_size(a,b,c,d,e,f)");
		assertEquals("e", message.getMessageParameter(MessageParameter.FOUR));
	}
}
