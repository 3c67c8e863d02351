/*
 * Exposes the last upgrade's status and time as plain strings.
 */
package com.gartenix.agent.java.util.upgradeinfo;

public interface UpgradeInfo {

	String getLastUpgradeStatus();

	String getLastUpgradeTime();

}
