package com.gartenix.agent.java.util.buildinfo;

public interface BuildInfo {

	String getBuildTag();
	
	String getLongBuildTag();

	String getVersion();



}
