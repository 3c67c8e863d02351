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
        ThreadPoolExecutor executor = new ThreadPoolExecutor(coreThreads, maxThreads, expiryTime, expiryUnit, queue, threadFactory);
        executor.allowCoreThreadTimeOut(true);

        return executor;
    }
}
