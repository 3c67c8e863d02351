/*
 * Pools reusable objects in an ArrayDeque and locks on the deque itself for every access.
 * retrieveObject takes from the head and returnObject appends to the tail, so the longest-idle
 * object is handed out first; an empty pool yields null.
 */
package com.gartenix.agent.java.util.pool;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.NoSuchElementException;

public class DequeObjectPool<T> implements ObjectPool<T> {
    private final Deque<T> pool;

    public DequeObjectPool() {
        this.pool = new ArrayDeque<T>();
    }

    public DequeObjectPool(final int initialCapacity) {
        this.pool = new ArrayDeque<T>(initialCapacity);
    }

    @Override
    public void clear() {
        synchronized (pool) {
            pool.clear();
        }
    }

    @Override
    public T retrieveObject() {
        T retrieved = null;
        synchronized (pool) {
            try {
                // pop throws NoSuchElementException when the deque is empty; catching it leaves
                // retrieved as null instead of passing the exception to the caller.
                retrieved = pool.pop();

            } catch (final NoSuchElementException nsee) {
            }
        }
        return retrieved;
    }

    @Override
    public void returnObject(final T item) {

        // Null items are dropped here, since ArrayDeque rejects null elements.
        if (null != item) {

            synchronized (pool) {
                pool.addLast(item);
            }
        }

    }

    public static boolean flag = false;
}
