/*
 * Lets a thread block until a watched process finishes. Interruption, failure and normal end each
 * set one shared atomic flag, and waitUntilProcessHasEnded polls that flag.
 */
package com.gartenix.agent.java.util.process.mongostat;

import com.gartenix.agent.java.util.process.ProgressListener;

import java.util.concurrent.atomic.AtomicBoolean;

public class ProcessEndWaiter implements ProgressListener {
    /**
     * The atomic flag makes a write from the callback thread visible to the waiting thread.
     */
    private final AtomicBoolean processHasEnded = new AtomicBoolean(false);

    @Override
    public void taskBegin() {
        // do nothing
    }

    @Override
    public void taskInterrupted(String message) {
        processHasEnded();
    }

    @Override
    public void taskFailed(String message) {
        processHasEnded();
    }

    @Override
    public void taskEnd() {
        processHasEnded();
    }

    private void processHasEnded() {
        processHasEnded.set(true);
    }

    public void waitUntilProcessHasEnded() {
        // There is no timeout: if no end callback ever fires, the loop runs until the waiting
        // thread is interrupted.
        while (!processHasEnded.get()) {
            try {
                // Polls every 2 ms.
                Thread.sleep(2);
            } catch (InterruptedException e) {
                // keep the interrupt for the caller and stop waiting
                Thread.currentThread().interrupt();
                break;
            }
        }
    }
}
