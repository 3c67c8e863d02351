/*
 * Gathers both output and error output as text into one StringBuffer owned by the caller. Each
 * non-null item is added followed by a newline, and null items are dropped.
 */
package com.gartenix.agent.java.util.process.single_cmd;

import com.gartenix.agent.java.util.process.DataListener;

public class ResultCollector implements DataListener {

	private final StringBuffer resultBuilder;
	public static final String END_OF_LINE = "\n";

	public ResultCollector(StringBuffer resultBuilder) {
		this.resultBuilder = resultBuilder;
	}

	@Override
	public void processData(Object data) {
		if (null != data) {
			// Locking on the buffer keeps each item next to its newline even if output and error
			// data arrive on different threads.
			synchronized (resultBuilder) {
				resultBuilder.append(data);
				resultBuilder.append(END_OF_LINE);
			}
		}
	}

	@Override
	public void processErrorData(Object data) {
		if (null != data) {
			synchronized (resultBuilder) {
				resultBuilder.append(data);
				resultBuilder.append(END_OF_LINE);
			}
		}
	}

}
