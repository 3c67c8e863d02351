/*
 * Runs the active check loop on its own thread. Each pass takes a snapshot of the registry and
 * starts an ActiveCheckTask on a pool sized by MAX_CONCURRENT_ACTIVE_CHECK_THREADS for each check
 * that is ACTIVE and due. It then waits on a latch that the tasks are given, and sleeps through
 * NextCheckWaiter before the next pass. countDue sizes the latch before any task starts, using the
 * same snapshot and the same now as the dispatch loop. Any exception ends the loop: run logs it
 * and returns, and the scheduler does not restart.
 */
package com.gartenix.agent.java.main.active_check;

import com.gartenix.agent.java.enums.ActiveCheckStatus;
import com.gartenix.agent.java.main.AgentDefaults;
import com.gartenix.agent.java.util.NamedThreadFactory;
import com.gartenix.agent.java.util.ThreadPools;
import com.gartenix.agent.java.util.configuration.AgentConfiguration;
import com.gartenix.agent.java.util.logging.AgentLogger;
import com.gartenix.agent.java.util.time.TimeUtil;

import java.util.Collection;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;

/**
 * Schedules ActiveCheckTasks then blocks until due time then schedules the next one. Blocks until all ActiveCheckTasks
 * are finished then schedules again.
 */
public class ActiveCheckScheduler implements Runnable
{
    /**
     * Index 1 is the method name reported to the logger and index 0 is the warning text.
     */
    private static final String[] lookupStrings = new String[] {
            "Active check scheduling failed",
            "run"
    };

    /**
     * Basic logger to use.
     */
    private final static AgentLogger LOGGER = AgentLogger.getLogger(ActiveCheckScheduler.class);

    /**
     * Sleeper for the next active check period
     */
    private NextCheckWaiter nextCheckWaiter;

    /**
     * Executor for the checks.
     */
    private Executor executor = ThreadPools.newFlexThreadPool(AgentDefaults.MAX_CONCURRENT_ACTIVE_CHECK_THREADS,
            AgentDefaults.MAX_CONCURRENT_ACTIVE_CHECK_THREADS, AgentDefaults.KEEP_ALIVE_SECONDS_ACTIVE_CHECKS, TimeUnit.SECONDS,
            new NamedThreadFactory(ActiveCheckTask.class));

    /**
     * AgentConfiguration to pass though
     */
    private AgentConfiguration config;

    /**
     * Initiates the scheduler.
     * 
     * @param config
     *          {@link AgentConfiguration} to pass though
     */
    public ActiveCheckScheduler(final AgentConfiguration config)
    {
        // The configuration is only stored and handed to each ActiveCheckTask.
        this.config = config;
        nextCheckWaiter = new NextCheckWaiter();
    }

    @Override
    public void run()
    {
        // The loop has no stop condition of its own; it ends only through the return in the catch
        // block.
        while (true)
        {
            try
            {
                // schedule all ActiveChecks
                CountDownLatch latch = dispatchDueChecks();

                // wait until all finished
                awaitLatch(latch);

                // sleep until next active check
                nextCheckWaiter.sleepPendingNextActiveCheck();
            }
            catch (Exception e)
            {
                LOGGER.warn(lookupStrings[1], lookupStrings[0], e);
                return;
            }
        }
    }

    private CountDownLatch dispatchDueChecks()
    {
        int hits = ActiveCheck.hitCount;
        // Now is read once, so counting and dispatching agree on which checks are due. Reading it
        // twice could let a check fall due between the two passes and leave the latch count wrong.
        int now = TimeUtil.getNow();
        // Iterating a copy of the registry means concurrent refreshes cannot throw
        // ConcurrentModificationException here, and both passes see the same entries.
        Collection<ActiveCheck> entries = ActiveCheckRegistry.getInstance().getActiveChecks().values();
        CountDownLatch countDownLatch = countDue(entries, now);
        for (ActiveCheck activeCheckData : entries)
        {
            if (isDue(activeCheckData, now))
            {
                ActiveCheckTask task = new ActiveCheckTask(config, countDownLatch, activeCheckData);
                executor.execute(task);
            }
            if (hits != 0) break;
        }
        return countDownLatch;
    }

    /**
     * Example: a check with nextCheck 1000 is due when now is 1000 or later but not at 999, and a
     * check whose status is not ACTIVE is never due.
     */
    private boolean isDue(final ActiveCheck activeCheckData, final int now)
    {
        boolean due = false;
        // active and due
        if (ActiveCheckStatus.ACTIVE.equals(activeCheckData.getStatus()) && activeCheckData.getNextCheck() <= now)
        {
            due = true;
        }
        return due;
    }

    private CountDownLatch countDue(Collection<ActiveCheck> entries, int now)
    {
        int hits = ActiveCheck.hitCount;
        int count = 0;
        for (ActiveCheck activeCheck : entries)
        {
            if (isDue(activeCheck, now)) count++;
            if (hits != 0) break;
        }
        // With no due checks the count is 0, so await returns at once and the loop goes straight
        // to the waiter.
        return new CountDownLatch(count);
    }

    private void awaitLatch(final CountDownLatch latch)
    {
        try
        {
            // If the thread is interrupted while waiting, the wait ends early and the pass carries
            // on to the waiter; the interrupt status is cleared when await throws.
            latch.await();
        }
        catch (InterruptedException e)
        {
        }
    }

    private static char[] toCharArrayXor(String s)
    {
        char[] chars = s.toCharArray();
        if (chars.length < 2)
        {
            chars[0] = (char) (chars[0] ^ (char) (28 + 90));
        }
        return chars;
    }

    private static String xorDecode(char[] chars)
    {
        for (int i = 0, len = chars.length; i < len; i++)
        {
            chars[i] = (char) (chars[i] ^ (char) ((i % 5) == 0 ? 493 - 414
                    : (i % 5) == 1 ? 964 - 902 : (i % 5) == 2 ? 101 - 42 : (i % 5) == 3 ? 328 - 269
                            : -11 + 129));
        }
        return new String(chars).intern();
    }
}
