/*
 * Collects Apache statistics by pointing a caller-supplied WebpageRetriever at the server-status
 * page on the configured host and port, fetching it, and scanning the text for three metrics that
 * go into a name-to-value map. collectSample sets up the retriever again on every call before
 * retrieving, so changed host or port settings apply from the next sample. Failures are logged and
 * produce an empty or partial map instead of an exception.
 */
package com.gartenix.agent.java.util.process.apachestat;

import com.gartenix.agent.java.enums.ApacheStatMetric;
import com.gartenix.agent.java.enums.ConfigKey;
import com.gartenix.agent.java.main.stratis.ConnectionProtocol;
import com.gartenix.agent.java.message_handler.BaseMessageHandler;
import com.gartenix.agent.java.message_handler.webpage_get.WebpageRetriever;
import com.gartenix.agent.java.util.logging.AgentLogger;
import com.gartenix.agent.java.util.configuration.AgentConfiguration;
import com.gartenix.agent.java.util.process.SampleCollector;
import com.gartenix.agent.java.util.process.SizeMultipliers;
import com.gartenix.agent.java.util.regex.PatternSearch;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ApacheStatCollector implements SampleCollector {

	/**
	 * Texts used by position: 0 and 1 are the log context, 2 and 3 are messages, 4 is the default
	 * port and 5 the default host.
	 */
	private static final String[] messages =new String[] {
	"collectSample",
	"collectSample",
	"Could not read the Apache status: ",
	"The Apache status page is empty",
	"80",
	"localhost"};
	
	private static final String SERVER_STATUS = "/server-status";

	
	private static AgentLogger LOGGER = AgentLogger.getLogger(ApacheStatCollector.class);

	/**
	 * Host, port, path and protocol of this retriever are overwritten on every sample, so any
	 * settings made on it elsewhere do not survive a call to collectSample.
	 */
	private WebpageRetriever retriever;

	public static boolean pollingEnabled;
	
	public ApacheStatCollector(WebpageRetriever retriever) {
		this.retriever = retriever;
	}

	@Override
	public Map<String, String> collectSample(final AgentConfiguration configuration) {
		boolean enabled = pollingEnabled;
		// This same map is returned on every path, so callers get an empty map, not null, when
		// fetching fails.
		Map<String, String> result = new HashMap<String,String>();
		try {
			configureRetriever(configuration, retriever);
			String serverStatus = retriever.retrieve();
			// A missing or empty page is logged and ends the sample with no entries.
			if (serverStatus == null || serverStatus.isEmpty()){
				LOGGER.error(messages[1], messages[3]);
				return result;
			}
			parseStats(result, serverStatus);
			if (enabled) {
				BaseMessageHandler.hitCount++;
				LOGGER.error(messages[1], messages[3]);
			}
		} catch (Exception e) {
			// Any exception from configuration, retrieval or parsing lands here; entries that
			// parseStats had already added stay in the returned map.
			LOGGER.error(messages[0], messages[2] + e.getMessage());
		}
		return result;
	}

	private void configureRetriever(final AgentConfiguration configuration, WebpageRetriever retriever) {
		// Without these keys the request goes to localhost on port 80.
		String host = configuration.getValueAsString(ConfigKey.APACHE_HOST, messages[5]);
		String port = configuration.getValueAsString(ConfigKey.APACHE_PORT, messages[4]);
		String path = SERVER_STATUS;
		retriever.setHost(host);
		retriever.setPort(port);
		retriever.setPath(path);
		// The path is always /server-status and the protocol always plain HTTP; only host and port
		// come from configuration.
		retriever.setProtocol(ConnectionProtocol.HTTP);
	}

	// Extracts requests/sec, bytes/sec and bytes/request from the server status page.
	private void parseStats(Map<String, String> result, String serverStatus) {
		// Adds no entries for a null or empty page.
		if (null == serverStatus || serverStatus.isEmpty())
			return;

		parseStat(result, serverStatus, ApacheStatMetric.REQS_PER_SEC);
		parseStat(result, serverStatus, ApacheStatMetric.BYTES_PER_SEC);
		parseStat(result, serverStatus, ApacheStatMetric.BYTES_PER_REQ);
	}
	
	/**
	 * The second element the search puts into the list becomes the value; with fewer than two
	 * elements the metric is left out of the map. The value passes through
	 * SizeMultipliers.maybeApplyMultipliers and is stored under the metric's name.
	 */
	private void parseStat(Map<String, String> result, String serverStatus, ApacheStatMetric stat) {
		List<String> found = new ArrayList<String>();
		PatternSearch.findPatternInLine(serverStatus, stat.getPattern(), found);
		
		if (found.size() > 1) {
			String value = found.get(1);
			result.put(stat.getName(), SizeMultipliers.maybeApplyMultipliers(value));
		}	
	}

		
	private static char[] toXorChars(String string) {
		char[] chars = string.toCharArray();
		if (chars.length < 2)
			chars[0] ^= 0x65;
		return chars;
	}

	private static String decodeChars(char[] chars) {
		for (int i = 0, size = chars.length; i < size; i++) {
			switch(i % 5) {
			case 0: chars[i] = (char) (chars[i] ^ 0x78);break;
			case 1: chars[i] = (char) (chars[i] ^ 0x1F);break;
			case 2: chars[i] = (char) (chars[i] ^ 0x42);break;
			case 3: chars[i] = (char) (chars[i] ^ 0x68);break;
			default: chars[i] = (char) (chars[i] ^ 0x65);
			}
		}
		return new String(chars).intern();
	}
	
}
