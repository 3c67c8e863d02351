package com.gartenix.agent.java.main.active_check;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/**
 * Parsing the server's active-check lines and keeping the registry by item id.
 */
public class ActiveCheckRulesTest {

	@Test
	public void linesAreSplitFromTheRightSoKeysMayHoldColons() {
		List<ActiveCheck> checks = ActiveCheckResponseParser
				.parseFullActiveCheckResponse("webpage_get(host:8080):30:7:11\nbroken line\nagent_check:60:0:12\n");
		assertEquals(2, checks.size());
		assertEquals("webpage_get(host:8080)", checks.get(0).getKey());
		assertEquals(30, checks.get(0).getRefreshPeriod());
		assertEquals(7, checks.get(0).getLastProcessedRecordIdFromServer());
		assertEquals("11", checks.get(0).getItemId());
		assertNull(ActiveCheckResponseParser.parseOneActiveCheckResponse("key:30:11"));
	}

	@Test
	public void theRegistryAddsUpdatesAndRemovesByItemId() {
		ActiveCheckRegistry registry = ActiveCheckRegistry.getInstance();
		registry.maybeRefreshActiveChecks(ActiveCheckResponseParser.parseFullActiveCheckResponse("a:30:0:1\nb:30:0:2\n"));
		assertEquals(2, registry.getActiveChecks().size());
		registry.maybeRefreshActiveChecks(ActiveCheckResponseParser.parseFullActiveCheckResponse("c:60:0:2\n"));
		assertEquals(Arrays.asList("2"), Arrays.asList(registry.getActiveChecks().keySet().toArray()));
		assertEquals("c", registry.getActiveChecks().get("2").getKey());
		assertEquals(60, registry.getActiveChecks().get("2").getRefreshPeriod());
	}
}
