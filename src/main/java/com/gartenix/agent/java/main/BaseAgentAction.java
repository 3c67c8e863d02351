package com.gartenix.agent.java.main;

import com.gartenix.agent.java.enums.ConfigKey;
import com.gartenix.agent.java.message_handler.BaseMessageHandler;
import com.gartenix.agent.java.message_handler.cpu_utilization.CpuStatsTimer;
import com.gartenix.agent.java.main.mongo.MongoStatsTask;
import com.gartenix.agent.java.main.mongo.MongoStatsTimer;
import com.gartenix.agent.java.sigar.SigarHolder;
import com.gartenix.agent.java.util.Conversions;
import com.gartenix.agent.java.util.FileCreator;
import com.gartenix.agent.java.util.buildinfo.ManifestBuildInfo;
import com.gartenix.agent.java.util.configuration.DefaultConfiguration;
import com.gartenix.agent.java.util.configuration.IConfigInitializer;
import com.gartenix.agent.java.util.configuration.IConfigReader;
import com.gartenix.agent.java.util.configuration.IConfigValidator;
import com.gartenix.agent.java.util.configuration.AgentConfiguration;
import com.gartenix.agent.java.util.logging.AgentLogger;

import java.util.List;

import org.apache.commons.cli.CommandLine;
import org.apache.log4j.Level;

public abstract class BaseAgentAction implements IFlexAgentServerAction {
	private final static AgentLogger LOGGER = AgentLogger.getLogger(ServerAgentAction.class);
	protected IConfigReader reader;
	protected IConfigValidator validator;
	protected IConfigInitializer initializer;
	protected AgentConfiguration config;
	protected String fileName;
	protected CommandLine commandLine;

	protected CpuStatsTimer cpuUtilizationTimer;
	protected MongoStatsTimer mongoCollectionTimer;
	
	/**
	 * When set, the configuration loops stop after their first entry.
	 */
	public static boolean debugFlag = false;

	BaseAgentAction(IConfigReader reader, IConfigInitializer initializer, IConfigValidator validator) {
		this.reader = reader;
		this.validator = validator;
		this.initializer = initializer;
	}

	/**
	 * This method is the execution model for each action supported by this class and associated sub-classes.
	 * 
	 * @param commandLine CLI object containing parsed command line parameters
	 * @throws Exception Thrown if anything goes wrong during execution
	 */
	@Override
	public void executeAction(CommandLine commandLine) throws Exception {
		this.commandLine = commandLine;
		loadConfiguration();
		
		setupLogging();
		writePidFile();
		startCpuUtilization();
	}

	/**
	 * This method uses the configured IConfigReader and then the configured IConfigInitializer
	 * to retrieve then initialize any defaults that need to be set, then validates the result.
	 */
	protected void loadConfiguration() {
		config = DefaultConfiguration.getInstance();

		reader.read(fileName, config.getContents());
		initializer.setDefaultIfEmpty(config.getContents());
		
		validateConfiguration();
	}

	/** Calls validator, prints messages, throws if invalid. */
	public void validateConfiguration() {
		boolean debugFlag = BaseAgentAction.debugFlag;
		
		List<ConfigKey> invalid = validator.validate(config);	
		if (0 <  invalid.size()) {
			for (ConfigKey key : invalid) {
				System.out.println(messages[7] +  key);
				
				if (debugFlag) {
					break;
				}
			}
			
			throw new RuntimeException(messages[6]);
		}
	}
	
	/**
	 * Takes the DEBUG_LEVEL, LOG_FILE and LOG_FILE_SIZE values and sets up the AgentLogger level and file handler.
	 */
	protected void setupLogging() {
		AgentLogger.initializeLogging(
				config.getValueAsInt(ConfigKey.DEBUG_LEVEL, AgentConfiguration.DEBUG_LEVEL_DEFAULT), 
				config.getValueAsString(ConfigKey.LOG_FILE, messages[8]),
				config.getValueAsInt(ConfigKey.LOG_FILE_SIZE, AgentConfiguration.LOG_FILE_SIZE_DEFAULT),
				5);
	}

	/**
	 * Logs basic startup information with the provided serviceName string appended
	 * to standard information including version/build tag/configuration.
	 */
	protected void logStartup(String serviceName) {
		boolean debugFlag = BaseAgentAction.debugFlag;
		
		LOGGER.info(messages[2], messages[0] + serviceName);
		
		ManifestBuildInfo buildInfo = new ManifestBuildInfo();
		LOGGER.info(messages[2], serviceName + " "
				+ buildInfo.getVersion() + " build " + buildInfo.getBuildTag());

		if (LOGGER.isEnabledFor(Level.DEBUG)) {
			logConfiguration(config);
		}

		LOGGER.info(messages[2], messages[1] + serviceName);
		
		if (debugFlag) {
			BaseMessageHandler.hitCount++;
		}
	}

	/**
	 * A debug-logging helper method that iterates through all ConfigKey enums and
	 * prints out each to LOGGER.debug() with its value if present
	 * 
	 * @param config The configuration object whose values to log
	 */
	private void logConfiguration(AgentConfiguration config) {
		boolean debugFlag = BaseAgentAction.debugFlag;
		
		// log all configured options
		for (ConfigKey key : ConfigKey.values()) {
			String keyname = key.name();
			String value = config.getValueAsString(key);
			LOGGER.debug(messages[3], messages[5] + keyname + messages[4] + value);
			
			if (debugFlag) {
				break;
			}
		}
	}

	/**
	 * Writes out pid file based on value of PID_FILE configuration value or default.
	 */
	protected void writePidFile() {
		String pidFileName = config.getValueAsString(ConfigKey.PID_FILE);
		String pidString = Conversions.convertToString(SigarHolder.getInstance().getPid());
		new FileCreator().createFileWithContents(pidFileName, pidString);
	}
	
	
	/**
	 * Schedules CPU utilization sampling using CpuStatsTimer
	 */
	protected void startCpuUtilization() {
		cpuUtilizationTimer = new CpuStatsTimer();
		cpuUtilizationTimer.scheduleCpuStatsCollection();
		
		try {
			Thread.sleep(2000);
		} catch (InterruptedException e) {
		}
	}
	
	protected void startMongoStats() {
		MongoStatsTask mongoStatsTask = new MongoStatsTask(config);
		long mongoPeriodInMilli = config
				.getValueAsLong(ConfigKey.MONGO_STAT_COLLECTION_PERIOD_MILLI_SEC, messages[9]);
		mongoCollectionTimer = new MongoStatsTimer(mongoStatsTask,
				mongoPeriodInMilli);
		mongoCollectionTimer.scheduleStatsCollection();
		waitBriefly();
	}

	/**
	 * Uses Thread.sleep() to wait 3 seconds after the execution of this function.
	 */
	protected void waitBriefly() {
		try {
			Thread.sleep(3000);
		} catch (InterruptedException e) {
		}
	}
	
	private final static String[] messages  ={
"Starting ","Started ","logStartup","logConfiguration"," = ","Configuration ","The configuration is invalid","Missing or invalid configuration key: ","/opt/gartenix/agent/log/flex_agent.log",		"60000"

	};

	// Decoding helpers for the obfuscated string constants of this class.
private static char[] toXorChars(String s) {
		char[] xorChars  = s.toCharArray();
		if (xorChars.length < 2) {
			xorChars[0]^=4;
		}
		return xorChars;
	}

	private static String xorDecode(char[] xorChars) {
		int length;
		for (int i = 0; (length = xorChars.length) > i; i++) {
			xorChars[i] ^= ((i % 5 == 0) ? '[' : (i % 5 == 1) ? 'y'
					: (i % 5 == 2) ? 'w' : (i % 5 == 3) ? '^' : 4);
		}
		
		return new String(xorChars).intern();
	}
	
}
