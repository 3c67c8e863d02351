package com.gartenix.agent.java.util.pool;

/**
 * A <code>KeyedPool</code> is a container for objects. The difference with
 * an <code>ObjectPool</code> is that the objects stored in a KeyedPool can be
 * retrieved using a certain key.
 *
 * @see ObjectPool
 */
public interface KeyedPool<K, T> {

  /**
   * Removes all objects stored inside this pool.
   */
  void clear();

  /**
   * Retrieve an object from the Pool using the given key.
   *
   * @param key the key used to retrieve an object for.
   * @return the retrieved object or <code>null</code>.
   */
  T retrieveObject(K key);

  /**
   * Return an object stored inside this pool so it can be reused later. This
   * object will be stored using the given key.
   *
   * @param key the key this object can be retrieved from.
   * @param object the object to return.
   */
  void returnObject(K key, T object);
}
