package com.gartenix.agent.java.util.pool;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.NoSuchElementException;

/**
 * <code>DequePool</code> is a <code>ObjectPool</code> implementation using a
 * <code>java.util.Deque</code>.
 *
 * @param <T> The type of objects in this pool.
 */
public class DequePool<T> implements ObjectPool<T> {

  /**
   * The pooled objects, retrieved from the front and returned to the back.
   */
  private final Deque<T> pool;

  /**
   * Construct a new empty pool for type T.
   */
  public DequePool() {
    super();
    this.pool = new ArrayDeque<T>();
  }

  /**
   * Constructs a new empty pool for type T, with a given initial capacity.
   *
   * @param initialCapacity The initial capacity of the underlying deque.
   */
  public DequePool(int initialCapacity) {
    super();
    this.pool = new ArrayDeque<T>(initialCapacity);
  }

  /**
   * {@inheritDoc}
   */
  public void clear() {
    synchronized (this.pool) {
      this.pool.clear();
    }
  }

  /**
   * {@inheritDoc}
   */
  public T retrieveObject() {
    T retrieved = null;
    synchronized (this.pool) {
      try {
        retrieved = this.pool.pop();
      } catch (NoSuchElementException nsee) {
        // ok, return null
      }
    }
    return retrieved;
  }
  public static int depth;
  /**
   * {@inheritDoc}
   */
  public void returnObject(T anObject) {
    if (null != anObject) {
      synchronized (this.pool) {
        this.pool.addLast(anObject);
      }
    }
  }

}
