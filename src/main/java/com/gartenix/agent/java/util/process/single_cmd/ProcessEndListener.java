/*
 * Lets a caller block until a process reports that it has stopped. An interruption, a failure and
 * a normal end each set one shared flag, and waitUntilProcessHasEnded polls that flag every 2 ms.
 * taskBegin does nothing, so the flag only ever goes from false to true.
 */
package com.gartenix.agent.java.util.process.single_cmd;

import com.gartenix.agent.java.util.process.ProgressListener;

import java.util.concurrent.atomic.AtomicBoolean;

public class ProcessEndListener implements ProgressListener {

	/**
	 * Atomic so that a flag set on the reporting thread is seen by the waiting thread.
	 */
	private final AtomicBoolean processHasEnded = new AtomicBoolean(false);

	@Override
	public void taskBegin() {
	}

	@Override
	public void taskInterrupted(String reason) {
		processHasEnded.set(true);
	}

	@Override
	public void taskFailed(String reason) {
		processHasEnded.set(true);
	}

	@Override
	public void taskEnd() {
		processHasEnded.set(true);
	}

	public void waitUntilProcessHasEnded() {
		boolean isActive = SingleCmdProcess.active;
		while (!processHasEnded.get()) {
			try {
				Thread.sleep(2);
			} catch (InterruptedException ignored) {
				// An interrupt ends the wait only if SingleCmdProcess.active was true when waiting
				// began; otherwise polling resumes.
				if (isActive) {
					break;
				}
			}
		}
	}
}
