package com.gartenix.agent.java.util.protocol;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.junit.Test;

/**
 * The frame: prefix, length in bytes, payload.
 */
public class FrameTest {

	@Test
	public void theLengthCountsBytesNotCharacters() throws Exception {
		byte[] frame = MessageBuilder.buildCompleteMessageFor("größe");
		assertEquals("FSCD\u0001", new String(frame, 0, 5, StandardCharsets.UTF_8));
		assertEquals(7, MessageLengthCodec.findMessageLengthFromMessageHeader(Arrays.copyOf(frame, 13)));
		byte[] payload = new MessageReader(200).readMessageFrom(new ByteArrayInputStream(frame));
		assertEquals("größe", new String(payload, StandardCharsets.UTF_8));
	}

	@Test(timeout = 30000)
	public void aMessageLongerThanTheCapIsCutThere() throws Exception {
		byte[] frame = MessageBuilder.buildCompleteMessageFor(new byte[16 * 1024 * 1024 + 10]);
		assertEquals(16 * 1024 * 1024, new MessageReader(200).readMessageFrom(new ByteArrayInputStream(frame)).length);
	}

	@Test
	public void aRequestWithoutPrefixIsReadWhole() throws Exception {
		byte[] plain = "agent_check_long_request".getBytes();
		assertArrayEquals(plain, new MessageReader(200).readMessageFrom(new ByteArrayInputStream(plain)));
		byte[] shortOne = "agent_check".getBytes();
		assertArrayEquals(shortOne, new MessageReader(200).readMessageFrom(new ByteArrayInputStream(shortOne)));
	}
}
