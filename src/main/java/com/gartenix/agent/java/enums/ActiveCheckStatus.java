package com.gartenix.agent.java.enums;

/**
 * The status of an active check.
 */
public enum ActiveCheckStatus {
	ACTIVE
}
