package com.gartenix.agent.java.util;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Encapsulates thread pools that terminate threads when they are no longer needed
 *
 */
public class FlexThreadPools {

    public static Executor newFlexThreadPool(
            int coreThreads,
            int maxThreads,
            long expiryTime,
            TimeUnit expiryUnit,
            ThreadFactory threadFactory) {

        BlockingQueue<Runnable> queue = new LinkedBlockingQueue<>();
        // the queue has no bound, so a pool grows past its core threads never: up to maxThreads run, idle ones expire
        ThreadPoolExecutor executor = new ThreadPoolExecutor(maxThreads, maxThreads, expiryTime, expiryUnit, queue, threadFactory);
        executor.allowCoreThreadTimeOut(true);

        return executor;
    }
}
