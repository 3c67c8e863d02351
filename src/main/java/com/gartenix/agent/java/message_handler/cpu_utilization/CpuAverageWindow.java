package com.gartenix.agent.java.message_handler.cpu_utilization;

/**
 * The averaging windows of the CPU utilization, in samples of one second.
 */
public enum CpuAverageWindow {
	AVG1(60), AVG5(300), AVG15(900);

	private final int numSamples;

	CpuAverageWindow(int numSamples) {
		this.numSamples = numSamples;
	}

	public int getNumSamples() {
		return numSamples;
	}
}
