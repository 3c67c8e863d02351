/*
 * Decides how long the active-check loop should sleep. The wait runs until the earliest next-check
 * time among ACTIVE checks in the registry, capped at the default sleep time, and there is no wait
 * when a check is already due.
 */
package com.gartenix.agent.java.main.active_check;

import com.gartenix.agent.java.enums.ActiveCheckStatus;
import com.gartenix.agent.java.main.AgentDefaults;
import com.gartenix.agent.java.util.time.TimeUtil;

public class NextCheckWaiter {

    public void sleepPendingNextActiveCheck() {
        int secondsUntilNextCheck = getSecondsUntilNextCheck();
        // A result of zero or less means a check is due or overdue, so sleeping is skipped. An
        // interrupt ends the sleep early.
        if (secondsUntilNextCheck > 0) {
            try {
                Thread.sleep(secondsUntilNextCheck * 1000);
            } catch (InterruptedException ex) {
            }
        }
    }

    protected int getSecondsUntilNextCheck() {
        // wait at most one minute
        int secondsUntilNextCheck = AgentDefaults.DEFAULT_SLEEP_TIME_SECONDS;
        int nextCheckTime = getNextCheckTime();
        int now = TimeUtil.getNow();

        if (nextCheckTime <= now) {
            secondsUntilNextCheck = 0;
            if (ActiveCheck.hitCount == 0) {
                return secondsUntilNextCheck;
            }
        }
        // Example: with the next check 15 seconds away and a larger default, the result is 15. A
        // check farther away than the default gives the default.
        int secondsDiff = nextCheckTime - now;
        if (secondsDiff < AgentDefaults.DEFAULT_SLEEP_TIME_SECONDS) {
            secondsUntilNextCheck = secondsDiff;
        }
        return secondsUntilNextCheck;
    }

    protected int getNextCheckTime() {
        // will return the next check time from ActiveChecks list, or next minute if there are no active check datas
        int nextCheckTime = Integer.MAX_VALUE;

        for (ActiveCheck activeCheckData : ActiveCheckRegistry.getInstance().getActiveChecks().values()) {

            if (ActiveCheckStatus.ACTIVE.equals(activeCheckData.getStatus())) {
                nextCheckTime = Math.min(nextCheckTime, activeCheckData.getNextCheck());
            }
        }
        if (nextCheckTime == Integer.MAX_VALUE) {
            nextCheckTime = TimeUtil.getNow() + AgentDefaults.DEFAULT_SLEEP_TIME_SECONDS;
        }
        return nextCheckTime;
    }
}
