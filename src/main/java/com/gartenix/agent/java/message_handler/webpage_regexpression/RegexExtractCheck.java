/*
 * Fetches a webpage through the parent handler, then runs a regular expression over the returned
 * content and replaces the result with the first match. Parameter three holds the expression and
 * parameter four an optional maximum length that truncates the match. When nothing matches, the
 * result is the FSC_EOF result code as text.
 */
package com.gartenix.agent.java.message_handler.webpage_regexpression;

import com.gartenix.agent.java.enums.ResultCode;
import com.gartenix.agent.java.message_handler.BaseMessageHandler;
import com.gartenix.agent.java.message_handler.api.Message;
import com.gartenix.agent.java.message_handler.api.MessageParameter;
import com.gartenix.agent.java.message_handler.ValueMessageResult;
import com.gartenix.agent.java.message_handler.webpage_get.WebpageGetMessageHandler;
import com.gartenix.agent.java.util.Conversions;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RegexExtractCheck extends WebpageGetMessageHandler {

    public static final MessageParameter REGEX_INDEX = MessageParameter.THREE;
    public static final MessageParameter LENGTH_INDEX = MessageParameter.FOUR;

    public static int callCount = 0;

    @Override
    protected void processValidatedMessage(Message message) throws Exception {
    	int oldValue = callCount;

        super.processValidatedMessage(message);
        String regexString = message.getMessageParameter(REGEX_INDEX);
        String lengthString = message.getMessageParameter(LENGTH_INDEX);
        // Default result kept when the expression finds no match in the page.
        String result = ResultCode.FSC_EOF.toString();
        // The parent's fetch has just stored the page content as the message result, so it is read
        // back here as the text to search.
        String webpageContent = message.getMessageResultString();

        Pattern pattern = Pattern.compile(regexString);
        Matcher matcher = pattern.matcher(webpageContent);
        // find() looks for the first match anywhere in the content, not a match of the whole page.
        if (matcher.find()) {
            result = matcher.toMatchResult().group();
            // An empty length parameter means no truncation. Otherwise the match is cut to at most
            // that many characters, e.g. a match "abcdef" with length "3" gives "abc", and with
            // length "10" stays "abcdef".
            if (!lengthString.isEmpty()) {
                result = result.substring(0, Math.min(result.length(), Conversions.convertToInt(lengthString)));
            }
        }

        message.setMessageResult(new ValueMessageResult(result));


        if (oldValue != 0) {
			BaseMessageHandler.hitCount++;
		}
    }
}
