package com.gartenix.agent.java.util.pool;

/**
 *
 * <code>ObjectPool</code> is a container for objects.
 *
 * @see DequePool
 *
 * @param <T> The type of objects in this pool.
 */
public interface ObjectPool<T> {

  /**
   * Removes all objects stored inside this pool.
   */
  void clear();

  /**
   * Retrieve an object from the Pool. The Pool itself will stop storing
   * the object.
   *
   * @return the retrieved object or <code>null</code>.
   *
   */
  T retrieveObject();

  /**
   * Return an object stored inside this pool so it can be reused later.
   *
   * If the object to return is <code>null</code>, this is allowed but
   * this method will do nothing (no-op).
   *
   * @param anObject the object to return.
   */
  void returnObject(T anObject);
}
