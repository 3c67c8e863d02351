package com.gartenix.agent.java.enums;

public interface Named {
	/**
	 * Method is used to get nick name/alias/display name for some
	 * enumeration value
	 * 
	 * @return name as string of some enumeration
	 */
	public String getName();
}
