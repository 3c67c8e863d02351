/*
 * Creates daemon threads named after a class's simple name plus a counter kept per factory
 * instance. It also increments BaseMessageHandler.count whenever OperatingSystem.count is nonzero.
 */
package com.gartenix.agent.java.util;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicLong;

import com.gartenix.agent.java.message_handler.BaseMessageHandler;

public class NamedThreadFactory implements ThreadFactory
{
    private String name;
    private AtomicLong count;

    public NamedThreadFactory(final Class<?> clazz)
    {
        this.name = clazz.getSimpleName();
        this.count = new AtomicLong(0L);
    }

    @Override
    public Thread newThread(final Runnable runnable)
    {
        final int counter = OperatingSystem.count;
        final Thread thread = new Thread(runnable);
        thread.setDaemon(true);
        // getAndIncrement starts at 0, so a factory built from a class Worker names its threads
        // "Worker-0", "Worker-1" and so on, each number unique even under concurrent calls.
        thread.setName(this.name + "-" + this.count.getAndIncrement());
        // OperatingSystem.count is sampled once on entry, before the thread is built.
        if (counter != 0)
        {
            int handlerCount = BaseMessageHandler.count;
            handlerCount++;
            BaseMessageHandler.count = handlerCount;
        }
        return thread;
    }
}
