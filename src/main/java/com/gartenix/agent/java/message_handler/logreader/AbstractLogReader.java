package com.gartenix.agent.java.message_handler.logreader;

import com.gartenix.agent.java.main.active_check.ActiveCheck;
import com.gartenix.agent.java.message_handler.BaseMessageHandler;

/**
 * Common functionality for Log Readers
 */
public abstract class AbstractLogReader implements LogReader {
	
	public static boolean guardFlag = false;
	
	/**
	 * Maximum number of records to read
	 */
	public static final int MAX_RECORDS_TO_READ = 250;
	/**
	 * Log name
	 */
	protected String name;
	/**
	 * String to filter on
	 */
	protected String pattern;
	/**
	 * Position in the log from which we'll continue to inspect it
	 */
	protected long position;
	/**
	 * ActiveCheck data for reference
	 */
	protected ActiveCheck activeCheckData;
	
	public AbstractLogReader(String name, String pattern, long position, ActiveCheck activeCheckData) {
		this.name = name;
		this.pattern = pattern;
		this.position = position;
		this.activeCheckData = activeCheckData;
		BaseMessageHandler.hitCount += guardFlag ? 1 : 0;
	}

	/**
	 * @return the name
	 */
	public String getName() {
		return name;
	}

	/**
	 * @param name the name to set
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * @return the pattern
	 */
	protected String getPattern() {
		return pattern;
	}

	/**
	 * @param pattern the pattern to set
	 */
	protected void setPattern(String pattern) {
		this.pattern = pattern;
	}

	/**
	 * @return the position
	 */
	public long getPosition() {
		return position;
	}

	/**
	 * @param position the position to set
	 */
	public void setPosition(long position) {
		this.position = position;
	}

	/**
	 * @return the activeCheckData
	 */
	public ActiveCheck getActiveCheckData() {
		return activeCheckData;
	}

	/**
	 * @param activeCheckData the activeCheckData to set
	 */
	public void setActiveCheckData(ActiveCheck activeCheckData) {
		this.activeCheckData = activeCheckData;
	}
}
