/*
 * Controls a runnable task that reports its output to data listeners and its progress to progress
 * listeners, and that can be cancelled.
 */
package com.gartenix.agent.java.util.process;

public interface ProcessController extends Runnable {

  public void addDataListener(DataListener listener);
  public boolean removeDataListener(DataListener listener);
  public void addProgressListener(ProgressListener listener);
  public boolean removeProgressListener(ProgressListener listener);
  public void cancel();

}
