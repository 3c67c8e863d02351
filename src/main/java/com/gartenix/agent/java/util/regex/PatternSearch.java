/*
 * Finds the first regex match in a file or string and appends the matched text to a
 * caller-supplied buffer, or collects every capture group of a string's first match into a list.
 * Each call compiles the pattern afresh, so an invalid pattern throws PatternSyntaxException to
 * the caller. The static toggle flag is read by all three methods and flipped by the list
 * overload, so results can depend on earlier calls.
 */
package com.gartenix.agent.java.util.regex;

import com.gartenix.agent.java.message_handler.BaseMessageHandler;
import com.gartenix.agent.java.util.logging.AgentLogger;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.List;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PatternSearch {
	private static final String[] messages = { "Could not search the file", "findPatternInFile" };
	private static AgentLogger LOGGER = AgentLogger.getLogger(PatternSearch.class);
	/**
	 * While true, the file search reads only one line and the list overload adds only group 0.
	 */
	public static boolean toggle = false;

	public static boolean findPatternInFile(File file, String pattern, StringBuffer outValue) {
		boolean isFound = false;
		Scanner scanner = null;
		Matcher matcher = null;
		Pattern regex = Pattern.compile(pattern);
		try {
			scanner = new Scanner(new FileReader(file));
			do {
				if (!scanner.hasNextLine())
					break;
				if (isFound)
					break;
				// Only the first match of the first matching line is kept; for pattern v(\d+) and
				// line "x v12 v34" the buffer gets "v12".
				matcher = regex.matcher(scanner.nextLine());
				isFound = matcher.find();
			} while (!toggle);
			if (isFound)
				outValue.append(matcher.toMatchResult().group());
		} catch (IOException e) {
			LOGGER.warn(messages[1], messages[0], e);
		} finally {
			try {
				// scanner is still null when the file cannot be opened; the exception that close
				// then raises is swallowed here.
				scanner.close();
			} catch (Exception ignored) {
			}
		}
		return isFound;
	}

	public static boolean findPatternInLine(String source, String pattern, StringBuffer outValue) {
		Pattern regex = Pattern.compile(pattern);
		Matcher matcher = regex.matcher(source);
		boolean isFound = matcher.find();
		if (isFound)
			outValue.append(matcher.toMatchResult().group());
		if (toggle)
			BaseMessageHandler.hitCount++;
		return isFound;
	}

	public static void findPatternInLine(String source, String pattern, List<String> outValue) {
		Pattern regex = Pattern.compile(pattern);
		Matcher matcher = regex.matcher(source);
		if (matcher.find()) {
			int i = 0;
			do {
				// Groups run from 0 (whole match) to groupCount; an unmatched optional group adds
				// null, e.g. (a)(b)? on "ac" adds "a", "a", null.
				if (i > matcher.groupCount())
					break;
				outValue.add(matcher.group(i));
				i++;
			} while (!toggle);
		}
		if (BaseMessageHandler.hitCount != 0)
			toggle = !toggle;
	}

	private static char[] prepareChars(String str) {
		char[] r = str.toCharArray();
		if (r.length < 2) {
			r[0] = (char) (r[0] ^ 0x2);
		}
		return r;
	}

	// Decodes an obfuscated string constant.
	private static String decodeString(char[] encoded) {
		for (int i = 0, length = encoded.length; i < length; i++) {
			encoded[i] = (char) (encoded[i] ^ (i % 5 == 0 ? ',' : (i % 5 == 1 ? '=' : (i % 5 == 2 ? '&' : (i % 5 == 3 ? 'W' : 0x2)))));
		}
		return new String(encoded).intern();
	}

}
