/*
 * Listener that appends each non-null item of standard output and error data to a caller-owned
 * StringBuffer as text followed by a newline. Both streams therefore end up interleaved in the
 * order their items arrive.
 */
package com.gartenix.agent.java.util.process.single_cmd;

import com.gartenix.agent.java.util.process.DataListener;

public class OutputCollector implements DataListener {

    private final StringBuffer resultBuilder;

    public static final String END_OF_LINE = "\n";

    public OutputCollector(StringBuffer resultBuilder) {
        this.resultBuilder = resultBuilder;
    }

    @Override
    public void processData(Object dataFound) {
        if (null != dataFound)
            synchronized (this.resultBuilder) {
                this.resultBuilder.append(dataFound);
                this.resultBuilder.append(END_OF_LINE);
            }
    }

    @Override
    public void processErrorData(Object dataFound) {
        if (null != dataFound)
            synchronized (this.resultBuilder) {
                this.resultBuilder.append(dataFound);
                this.resultBuilder.append(END_OF_LINE);
            }
    }
}
