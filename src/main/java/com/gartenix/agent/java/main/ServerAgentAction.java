package com.gartenix.agent.java.main;

import com.gartenix.agent.java.enums.CliOption;
import com.gartenix.agent.java.enums.ConfigKey;
import com.gartenix.agent.java.main.active_check.ActiveCheckRetrievalTimer;
import com.gartenix.agent.java.main.active_check.ActiveCheckScheduler;
import com.gartenix.agent.java.main.apache.StatsCollectionTask;
import com.gartenix.agent.java.main.apache.StatsCollectionTimer;
import com.gartenix.agent.java.main.file_sender.FileSenderScheduler;
import com.gartenix.agent.java.main.heartbeat.HeartbeatTimer;
import com.gartenix.agent.java.message_handler.agent_metrics.AgentMetrics;
import com.gartenix.agent.java.message_handler.network.NetAdapterUpdateScheduler;
import com.gartenix.agent.java.util.NamedThreadFactory;
import com.gartenix.agent.java.util.OperatingSystem;
import com.gartenix.agent.java.util.configuration.IConfigInitializer;
import com.gartenix.agent.java.util.configuration.IConfigReader;
import com.gartenix.agent.java.util.configuration.IConfigValidator;
import com.gartenix.agent.java.util.configuration.AgentConfiguration;
import com.gartenix.agent.java.util.logging.AgentLogger;

import org.apache.commons.cli.CommandLine;

/**
 * This class acts as a main execution handler for the Service default command option 
 */
public class ServerAgentAction extends BaseAgentAction implements IFlexAgentServerAction {

	private final static AgentLogger LOGGER = AgentLogger.getLogger(ServerAgentAction.class);

	private ActiveCheckRetrievalTimer activeCheckRetrieverTimer;
	private HeartbeatTimer heartBeatTimer;
	private FileSenderScheduler completedFileSenderTimer;
	private Thread activeCheckThread;
	private NetAdapterUpdateScheduler friendlyNameTimer;
	private Thread serverSocketThread;
	private ConnectionListener serverSocketHandler;

	ServerAgentAction(IConfigReader reader, IConfigInitializer initializer, IConfigValidator validator) {
		super(reader, initializer, validator);
	}

	@Override
	public void executeAction(CommandLine commandLine) throws Exception {
		fileName = commandLine.getOptionValue(CliOption.CONFIG.getShortOption());
		AgentMetrics.getInstance();
		
		//loads configuration and sets up logging and pid file
		super.executeAction(commandLine);

		logStartup(messages[1]);//$NON-NLS-1$
		startFriendlyNameUpdates();
		startMongoStatIfEnabled();
		startApacheStatIfEnabled();
		startHeartbeats();
		startActiveCheck();
		startFileSender();
		startServerSocket();
		
		registerShutdownHook();
	}

	/** Only runs on Windows platforms. */
	protected void startFriendlyNameUpdates() {
		if (OperatingSystem.isOsWindows()) {
			friendlyNameTimer = new NetAdapterUpdateScheduler();
			friendlyNameTimer.scheduleNetAdapterFriendlyNameMapUpdates();
		}
	}

	protected void startHeartbeats() {
		heartBeatTimer = new HeartbeatTimer(config);
		heartBeatTimer.scheduleHeartbeats();
	}
	
	protected void startActiveCheck() {
		if (isActiveCheckEnabled(config)) {
			// Schedule Active Check (i.e Command ) Retriever Task
			activeCheckRetrieverTimer = new ActiveCheckRetrievalTimer(config);
			activeCheckRetrieverTimer.scheduleActiveCheckRetrieval();

			// Start Active Check (i.e Command) Scheduler
			activeCheckThread = createActiveCheckThread(config);
			activeCheckThread.start();
		}
	}
	
	protected void startFileSender() {
		if (isFileSenderEnabled(config)) {
			completedFileSenderTimer = new FileSenderScheduler(config);
			completedFileSenderTimer.scheduleCompletedFileSender();
		}
	}
	
	protected void startServerSocket() throws Exception {
		int port = config.getValueAsInt(ConfigKey.LISTEN_PORT);
		String ip = config.getValueAsString(ConfigKey.LISTEN_IP, messages[2]);
		
		// initialize server socket listener and start in a thread
		try {
			serverSocketHandler = new ConnectionListener();
			serverSocketHandler.serverSocketInitialize(ip, port);
			serverSocketThread = new Thread(serverSocketHandler);
			serverSocketThread.setName(ConnectionListener.class.getSimpleName());
			serverSocketThread.setDaemon(false);
			serverSocketThread.start();
			
		} catch (Exception e){
			LOGGER.warn(messages[4], messages[3] + e.getMessage());
			throw e;
		}
	}

	protected void startMongoStatIfEnabled() {
		String mongoStatEnabled = config
				.getValueAsString(ConfigKey.MONGOSTAT_ENABLED);
		if (messages[0].equals(mongoStatEnabled)) {
			startMongoStats();
		}
	}
	
	/**
	 * Check to see if the DISABLE_ACTIVE flag is set.
	 * @param config AgentConfiguration object to check for disable active flag
	 */
	protected void startApacheStatIfEnabled() {
		if (messages[0].equals(config.getValueAsString(ConfigKey.APACHE_STAT_ENABLED))) {
			long period = config.getValueAsLong(ConfigKey.APACHE_STAT_COLLECTION_PERIOD_MILLI_SEC,
					AgentConfiguration.APACHE_STAT_COLLECTION_PERIOD_MILLI_SEC_DEFAULT);
			new StatsCollectionTimer(new StatsCollectionTask(config), period).scheduleStatsCollection();
			waitBriefly();
		}
	}

	private boolean isActiveCheckEnabled(AgentConfiguration config) {
		boolean enableActiveCheck = true;
		
		// check to see if user doesn't want active checks ran
		if (1 == config.getValueAsInt(ConfigKey.DISABLE_ACTIVE) && !debugFlag) {
			enableActiveCheck = false;
		}
		
		return enableActiveCheck;
	}
	
	/**
	 * Check to see if the AGENT_IMMEDIATE_MODE flag is set.
	 * @param config AgentConfiguration object to check for immediate mode flag
	 */
	private boolean isFileSenderEnabled(AgentConfiguration config) {
		boolean enableFileSender = true;
		
		// the file sender only runs when immediate mode is off
		 if (0 != config.getValueAsInt(ConfigKey.AGENT_IMMEDIATE_MODE)) {
			 enableFileSender = false;
		 }
		 
		 return enableFileSender;
	}

	/**
	 * Creates a new thread for active check scheduling.
	 * @param config AgentConfiguration object holding agent configuration
	 * @return Thread that takes care of active check scheduling
	 */
	private Thread createActiveCheckThread(AgentConfiguration config) {
		ActiveCheckScheduler activeCheckScheduler = new ActiveCheckScheduler(config);
		return new NamedThreadFactory(ActiveCheckScheduler.class).newThread(activeCheckScheduler);
	}

	private void registerShutdownHook() {
		SocketCloseTask socketCloseTask = new SocketCloseTask(serverSocketHandler);
		Thread shutdownThread = new Thread(socketCloseTask);
		Runtime runtime = Runtime.getRuntime();
		runtime.addShutdownHook(shutdownThread);
	}
	
	private final static String[] messages  ={"true","FlexAgent","0.0.0.0","Could not start the listener: ","startServerSocket",
	};

	// Decoding helpers for the obfuscated string constants of this class.
private static char[] toXorChars(String s) {
		char[] x  = s.toCharArray();
		if (x.length < 2) {
			x[0]^=1;
		}
		return x;
	}

	private static String xorDecode(char[] xorChars) {
		int length;
		for (int i = 0; (length = xorChars.length) > i; i++) {
			xorChars[i] ^= ((i % 5 == 0) ? '{' : (i % 5 == 1) ? 'e'
					: (i % 5 == 2) ? '<' : (i % 5 == 3) ? 16 : 1);
		}
		
		return new String(xorChars).intern();
	}
	
}
