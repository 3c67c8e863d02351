/*
 * Returns a list of strings one by one through the MessageResult iteration protocol.
 */
package com.gartenix.agent.java.message_handler;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ListMessageResult extends ErrorMessageResult {

	private List<String> results;
	private Iterator<String> iter;

	public ListMessageResult() {
		results = new ArrayList<String>();
		iter = null;
	}

	public void addResult(final String result) {
		results.add(result);
	}

	public void addResults(final List<String> results) {
		this.results.addAll(results);
	}

	@Override
	public boolean hasMoreResults() {
		// The iterator is created on the first call, so all results should be added before then;
		// the ArrayList iterator fails on its next step if the list changes afterwards.
		if (null == iter) {
			iter = results.iterator();
		}
		return iter.hasNext();
	}

	@Override
	public String getMessageResult() {
		String result = "";
		// Before hasMoreResults has created the iterator, or once it is exhausted, this returns
		// "".
		if (null != iter && iter.hasNext()) {
			result = iter.next();
		}
		return result;
	}

	public List<String> getResults() {
		return results;
	}

}
