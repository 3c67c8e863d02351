package com.gartenix.agent.java.message_handler.api;

/**
 * The positions of an item request's parameters.
 */
public enum MessageParameter {
	ZERO, ONE, TWO, THREE, FOUR
}
