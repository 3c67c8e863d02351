/*
 * Progress listener that turns the end, failure or interruption callback into a flag that
 * waitUntilProcessHasEnded polls, so a caller can block until the process is done.
 */
package com.gartenix.agent.java.util.process.single_cmd;

import java.util.concurrent.atomic.AtomicBoolean;

import com.gartenix.agent.java.util.process.ProgressListener;

public class TaskEndWaiter implements ProgressListener {

    /**
     * Atomic, so a value set on the callback thread is seen by the polling thread.
     */
    private final AtomicBoolean processHasEnded = new AtomicBoolean(false);

    @Override
    public void taskBegin() {
    }

    @Override
    public void taskInterrupted(String message) {
        this.processHasEnded.set(true);
    }

    @Override
    public void taskFailed(String message) {
        this.processHasEnded.set(true);
    }

    @Override
    public void taskEnd() {
        this.processHasEnded.set(true);
    }

    public void waitUntilProcessHasEnded() {
        while (!processHasEnded.get()) {
            try {
                Thread.sleep(2);
                continue;
            } catch (InterruptedException e) {
                // keep the interrupt for the caller and stop waiting
                Thread.currentThread().interrupt();
            }
            // Reached only after an interrupt; waiting then stops even though the process may
            // still be running.
            break;
        }

    }
}
