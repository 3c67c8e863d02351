package com.gartenix.agent.java.util;

import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ThreadPools
{
    public static Executor newFlexThreadPool(final int coreSize, final int max, final long timeout, final TimeUnit timeUnit, final ThreadFactory threadFactory)
    {
        final LinkedBlockingQueue<Runnable> queue = new LinkedBlockingQueue<>();
        // the queue has no bound, so a pool grows past its core threads never: up to max run, idle ones expire
        final ThreadPoolExecutor threadPoolExecutor = new ThreadPoolExecutor(max, max, timeout, timeUnit, queue, threadFactory);
        threadPoolExecutor.allowCoreThreadTimeOut(true);
        return threadPoolExecutor;
    }
}
