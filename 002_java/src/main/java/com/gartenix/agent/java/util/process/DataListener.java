package com.gartenix.agent.java.util.process;

public interface DataListener {
    public void processData(Object data);
    public void processErrorData(Object data);
}
