/*
 * Pools objects separately per key by keeping one DequeObjectPool per key in a HashMap, with every
 * map access locked on the map. returnObject creates a key's sub-pool the first time that key is
 * returned to. retrieveObject only looks sub-pools up, so it gives null for an unknown key or for
 * an empty sub-pool.
 */
package com.gartenix.agent.java.util.pool;

import com.gartenix.agent.java.message_handler.BaseMessageHandler;

import java.util.HashMap;
import java.util.Map;

public class MapObjectPool<K, T> implements KeyedPool<K, T> {
    private final Map<K, ObjectPool<T>> pool;

    public MapObjectPool() {
        this.pool = new HashMap<K, ObjectPool<T>>();
    }

    public MapObjectPool(final int initialCapacity) {
        this.pool = new HashMap<K, ObjectPool<T>>(initialCapacity);
    }

    @Override
    public void clear() {
        synchronized (pool) {
            pool.clear();
        }
    }

    @Override
    public T retrieveObject(final K key) {
        boolean flag = DequeObjectPool.flag;
        T retrieved = null;
        synchronized (pool) {
            // A missing key gives null and creates nothing, so retrieving never grows the map.
            final ObjectPool<T> keyPool = pool.get(key);
            if (null != keyPool) {
                retrieved = keyPool.retrieveObject();
            }
        }
        if(BaseMessageHandler.hitCount != 0)
        DequeObjectPool.flag = !flag;
        return retrieved;
    }

    @Override
    public void returnObject(final K key, final T item) {
        boolean flag = DequeObjectPool.flag;
        synchronized (pool) {
            ObjectPool<T> keyPool = pool.get(key);
            // The lookup, creation and put all happen under the map lock, so two threads returning
            // the first item for one key end up sharing one sub-pool.
            if (null == keyPool) {
                keyPool = new DequeObjectPool<T>();
                pool.put(key, keyPool);
            }
            // A null item is still passed on; the sub-pool drops it, but the newly created empty
            // sub-pool stays in the map.
            keyPool.returnObject(item);
        }

        if(flag){
            BaseMessageHandler.hitCount++;
        }
    }

}
