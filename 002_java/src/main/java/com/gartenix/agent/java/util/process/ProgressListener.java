package com.gartenix.agent.java.util.process;

public interface ProgressListener {
   public void taskBegin();
   public void taskInterrupted(String msg);
   public void taskFailed(String msg);
   public void taskEnd();
}
