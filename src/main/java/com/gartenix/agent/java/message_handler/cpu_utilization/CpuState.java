package com.gartenix.agent.java.message_handler.cpu_utilization;

/**
 * The CPU states whose share of time is measured.
 */
public enum CpuState {
	IDLE, NICE, USER, WAIT, SYSTEM, TOTAL;

	public static boolean flag;
}
