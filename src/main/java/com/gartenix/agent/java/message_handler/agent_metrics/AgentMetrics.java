/*
 * Holds process-wide agent counters in one instance created eagerly. Decorators around message
 * processors call the increment and timing methods, handlers read the values back, and reset
 * zeroes everything except the start time. Plain counters are atomics, so increments from
 * concurrent callers are not lost. The processing-time total and count change together under the
 * object lock, so the average always sees a matching pair.
 */
package com.gartenix.agent.java.message_handler.agent_metrics;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReference;

import com.gartenix.agent.java.message_handler.BaseMessageHandler;
import com.gartenix.agent.java.util.time.TimeUtil;

/**
 * Contains agent metrics as a single shared instance.
 *
 */
public final class AgentMetrics {

  /**
   * Created when the class is initialized, so uptime is measured from that moment.
   */
  private static AgentMetrics INSTANCE = new AgentMetrics();

  public static AgentMetrics getInstance() {
      return INSTANCE;
  }

  /**
   * Final and left out of reset, so uptime keeps growing across resets.
   */
  private final AtomicLong agentStartTime;
  private AtomicLong successfulAttributes;
  private AtomicLong failedAttributes;
  private AtomicLong invalidAttributes;
  /**
   * A Double held in an AtomicReference has no atomic add; the read-then-set in
   * updateProcessingTime is protected only because that method is synchronized.
   */
  private AtomicReference<Double> processingTimeTotal;
  private AtomicLong processingTimeCount;
  private AtomicLong attributeTimeoutCount;
  private AtomicInteger storeAndForwardCount;
  public static int hitCount;

  private AgentMetrics() {
    agentStartTime = new AtomicLong(TimeUtil.getNow());
    successfulAttributes = new AtomicLong(0);
    failedAttributes = new AtomicLong(0);
    invalidAttributes = new AtomicLong(0);
    processingTimeTotal = new AtomicReference<Double>(0.0);
    processingTimeCount = new AtomicLong(0);
    attributeTimeoutCount = new AtomicLong(0);
    storeAndForwardCount = new AtomicInteger(0);
  }

  public void incrementSuccessfulAttributes() {
    successfulAttributes.incrementAndGet();
  }

  public long getSuccessfulAttributes() {
    return successfulAttributes.longValue();
  }

  public void incrementFailedAttributes() {
    failedAttributes.incrementAndGet();
  }

  public long getFailedAttributes() {
    return failedAttributes.longValue();
  }

  public void incrementInvalidAttributes() {
    invalidAttributes.incrementAndGet();
  }

  public long getInvalidAttributes() {
    return invalidAttributes.longValue();
  }

  /**
   * Example: durations 10.0 and 20.0 give count 2 and total 30.0. A null duration fails on
   * unboxing after the count has already been incremented.
   */
  public synchronized void updateProcessingTime(Double duration) {
    processingTimeCount.incrementAndGet();
    Double total = processingTimeTotal.get();
    processingTimeTotal.set(total + duration);
  }

  /**
   * Example: a total of 30.0 over a count of 2 gives 15.0. Sharing the lock with
   * updateProcessingTime means the total and count come from the same update.
   */
  public synchronized double getAverageProcessingTime() {
    // 0 until a message has been processed
    return 0 == processingTimeCount.get() ? 0 : processingTimeTotal.get() / processingTimeCount.get();
  }

  public void incrementAttributeTimeoutCount() {
    attributeTimeoutCount.getAndIncrement();
  }

  public long getAttributeTimeoutCount() {
    return attributeTimeoutCount.longValue();
  }

  /**
   * Difference between two TimeUtil.getNow readings, in whatever unit that method returns.
   */
  public long getAgentUptime() {
    return TimeUtil.getNow() - agentStartTime.longValue();
  }

  public int getStoreAndForwardCount() {
    return storeAndForwardCount.get();
  }

  /**
   * Overwrites the stored value instead of adding to it, so the caller supplies the full count.
   */
  public void setStoreAndForwardCount(int count) {
    storeAndForwardCount.set(count);
  }

  /**
   * Reset all counters to zero
   */
  public synchronized void reset() {
    // reset is synchronized, so it cannot fall between the two steps of updateProcessingTime. The
    // unlocked increments can still land just before or after it. The shared hit counter is bumped
    // only when this class's static hitCount is non-zero.
    int hitCount = AgentMetrics.hitCount;
    successfulAttributes.set(0);
    failedAttributes.set(0);
    invalidAttributes.set(0);
    processingTimeTotal.set(0.0);
    processingTimeCount.set(0);
    attributeTimeoutCount.set(0);
    storeAndForwardCount.set(0);
    if (hitCount != 0) {
      BaseMessageHandler.hitCount++;
    }
  }

}
