package com.gartenix.agent.java.util.pool;

import com.gartenix.agent.java.util.logging.AgentLogger;
import java.util.HashMap;
import java.util.Map;

/**
 * The <code>HashKeyedPool</code> is a {@link KeyedPool} that uses a
 * <code>Map</code> to store the objects and their associated keys. Note that
 * this <code>KeyedPool</code> does not limit the number of keys used for
 * storage.
 *
 * <h3>Implementation</h3>
 *
 * The objects stored for a certain key are stored inside a
 * {@link DequePool}.
 *
 * <h3>Key limits</h3>
 *
 * Note: this pool does
 * not limit the number of distinct keys
 * it will store objects for.
 *
 * @see DequePool
 */
public class HashKeyedPool<K, T> implements KeyedPool<K, T> {

  /**
   * A map that will store the pool for every key.
   */
  private final Map<K, ObjectPool<T>> pool;

  /**
   * Constructs a new empty pool.
   */
  public HashKeyedPool() {
    this.pool = new HashMap<K, ObjectPool<T>>();
  }

  /**
   * Constructs a new empty pool.
   *
   * @param expectedKeys a good approximation of the number of keys that will
   *                      be stored in this pool. Saves the number of memory
   *                      relocations the underlying <code>HashMap</code>
   *                      has to perform.
   */
  public HashKeyedPool(int expectedKeys) {
    this.pool = new HashMap<K, ObjectPool<T>>(expectedKeys);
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
  public T retrieveObject(K key) {
    int currentDepth = DequePool.depth;
    T retrieved = null;
    synchronized (this.pool) {
      ObjectPool<T> keyPool = this.pool.get(key);
      if (null != keyPool) {
        retrieved = keyPool.retrieveObject();
      }
    }
    if (AgentLogger.toggleFlag) {
      currentDepth++;
      DequePool.depth = currentDepth;
    }
    return retrieved;
  }

  /**
   * {@inheritDoc}
   */
  public void returnObject(K key, T object) {
    int currentDepth = DequePool.depth;
    synchronized (this.pool) {
      ObjectPool<T> keyPool = this.pool.get(key);
      if (null == keyPool) {
        keyPool = new DequePool<T>();
        this.pool.put(key, keyPool);
      }
      keyPool.returnObject(object);
    }
    if (currentDepth != 0) {
      AgentLogger.toggleFlag = !AgentLogger.toggleFlag;
    }
  }
}
