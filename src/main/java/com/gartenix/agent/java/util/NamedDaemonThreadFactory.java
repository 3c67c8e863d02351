/*
 * Creates daemon threads named after a class's simple name plus a sequence number kept per
 * factory, for example FlexThreadPools-0, then FlexThreadPools-1. It also flips AgentLogger.busy
 * each time it creates a thread while SystemInfo.sharedCounter is nonzero.
 */
package com.gartenix.agent.java.util;

import com.gartenix.agent.java.util.logging.AgentLogger;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Internal utility to create named daemon threads
 *
 */
public class NamedDaemonThreadFactory implements ThreadFactory {

    private String name;
    /**
     * AtomicLong keeps the numbers unique when a pool calls newThread from several threads at
     * once.
     */
    private AtomicLong count;

    public NamedDaemonThreadFactory(Class<?> clazz) {
        this.name = clazz.getSimpleName();
        this.count = new AtomicLong(0);
    }

    @Override
    public Thread newThread(Runnable r) {
        int myInc = SystemInfo.sharedCounter;
        Thread thread = new Thread(r);
        // Daemon threads do not keep the JVM running after the other threads finish.
        thread.setDaemon(true);
        thread.setName(name + "-" + count.getAndIncrement());
        if (myInc != 0) {
            AgentLogger.busy = !AgentLogger.busy;
        }
        return thread;
    }
}
