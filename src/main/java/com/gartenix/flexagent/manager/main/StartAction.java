/*
 * Starts the manager from a configuration file named on the command line. executeAction runs its
 * steps in a fixed order: read the file into the shared default configuration, fill defaults and
 * validate, set up logging, log the version and at debug level every key, bind the server socket
 * and run its handler on a non-daemon thread, write the process id file, then register a shutdown
 * hook that holds the handler. A missing key or a socket failure throws, which stops all later
 * steps. The collaborators passed in are kept in fields because the load and validate steps read
 * them.
 */
package com.gartenix.flexagent.manager.main;

import com.gartenix.agent.java.enums.ConfigKey;
import com.gartenix.agent.java.util.FileContentWriter;
import com.gartenix.agent.java.util.configuration.AgentConfiguration;
import com.gartenix.agent.java.util.configuration.DefaultConfiguration;
import com.gartenix.agent.java.util.configuration.IConfigInitializer;
import com.gartenix.agent.java.util.configuration.IConfigReader;
import com.gartenix.agent.java.util.configuration.IConfigValidator;
import com.gartenix.agent.java.util.logging.AgentLogger;
import com.gartenix.flexagent.enums.CliOption;
import com.gartenix.flexagent.exceptions.PayloadException;
import com.gartenix.flexagent.manager.buildinfo.BuildInfo;

import java.lang.management.ManagementFactory;
import java.util.List;

import org.apache.commons.cli.CommandLine;
import org.apache.log4j.Level;

/**
 * StartAction.class contains the main implementation for the flexagent
 * application startup. This will read and validate the configuration file,
 * configure logging, spawn a server thread, write the PID file and register
 * a shutdown hook.
 */
public class StartAction implements IFlexAgentManagerAction {

    private static final AgentLogger LOGGER = AgentLogger
            .getLogger(StartAction.class);

    /**
     * These three fields are assigned at the start of executeAction and are read by
     * loadConfiguration and validateConfiguration, so they must be set before those run.
     */
    protected IConfigInitializer initializer;
    protected IConfigValidator validator;
    protected IConfigReader reader;
    /**
     * Set by startServer and read by registerShutdownHook, so the hook must be registered after
     * the server has started.
     */
    private ServerSocketHandler serverSocketHandler;
    private Thread serverSocketThread;

    private static final String[] messages = new String[] {
             "0.0.0.0"
            ,"executeAction"
            ,":"
            ,"Manager listening on "
            ,"Could not start the server: "
            ,"startServer"
            ,"/opt/gartenix/agent_manager/log/flex_agent_manager.log"
            ," = "
            ,"logConfiguration"
            ,"Configuration "
            ,"FlexAgentManager starting"
            ,"Configuration logged"
            ,"Version "
            ,"Missing or invalid configuration key: "
            ,"The configuration is invalid"
    };

    @Override
    public void executeAction(CommandLine cl, IConfigReader configReader,
            IConfigInitializer initializer, IConfigValidator validator) {
        int df = ByteContent.debugFlag; 
        this.reader = configReader;
        this.validator = validator;
        this.initializer = initializer;

        // The order matters here: logging is configured from the loaded values, and the pid file
        // is written only after the socket has bound successfully.
        AgentConfiguration mconfig = loadConfiguration(cl);
        configureLogging(mconfig);
        logStartupInfo(mconfig);
        startServer(mconfig);
        writePidFile(mconfig);
        registerShutdownHook();
        
        if (AgentLogger.busy) {
            df++;
            ByteContent.debugFlag = df;
        }
        
    }

    protected void configureLogging(AgentConfiguration mconfig) {
        // The log file falls back to a fixed path when its key is absent, and the final argument 5
        // is passed unchanged to the logger.
        AgentLogger.initializeLogging(
                mconfig.getValueAsInt(ConfigKey.MANAGER_DEBUG_LEVEL, AgentConfiguration.MANAGER_DEBUG_LEVEL_DEFAULT),
                mconfig.getValueAsString(ConfigKey.MANAGER_LOG_FILE,
                        messages[6]),
                mconfig.getValueAsInt(ConfigKey.LOG_FILE_SIZE, AgentConfiguration.LOG_FILE_SIZE_DEFAULT), 5);
    }

    protected AgentConfiguration loadConfiguration(CommandLine cl) {
        // Reads into the singleton's contents, so the values loaded here are exactly what
        // validateConfiguration later checks through DefaultConfiguration.getInstance().
        AgentConfiguration configuration = DefaultConfiguration.getInstance();
        String configFile = cl.getOptionValue(CliOption.CONFIG.getShortOption());
        reader.read(configFile, configuration.getContents());
        configuration.setConfigFileName(configFile);
        // Defaults are filled before validation, so only keys that are still empty after
        // defaulting are reported as missing.
        initializer.setDefaultIfEmpty(configuration.getContents());
        validateConfiguration();
        return configuration;
    }

    public void validateConfiguration() {
        int df = ByteContent.debugFlag;
        List<ConfigKey> keysNotPresent = validator.validate(DefaultConfiguration.getInstance());
        // Missing keys are printed to standard output, then a RuntimeException aborts the start
        // before logging or the server are set up.
        if (0 < keysNotPresent.size()) {
            for (ConfigKey ck : keysNotPresent) {
                System.out.println(messages[13] + ck);
                if (df != 0) {
                    
                    break;
                }
            }
            throw new RuntimeException(messages[14]);
        }
    }

    protected void logStartupInfo(AgentConfiguration mconfig) {
        LOGGER.info(messages[1], messages[10]);
        BuildInfo bi = new BuildInfo();
        LOGGER.info(messages[1], messages[12]
                + bi.getVersion() + " build " + bi.getBuildOnly());
        // The full dump of configuration keys happens only when debug logging is enabled, and it
        // comes after the version line.
        if (LOGGER.isEnabledFor(Level.DEBUG)) {
            logConfiguration(mconfig);
            LOGGER.debug(messages[1], messages[11]);
        }
    }

    protected void startServer(AgentConfiguration mconfig) {
        int df = ByteContent.debugFlag; 
        int port = mconfig.getValueAsInt(ConfigKey.MANAGER_PORT);
        String ipAddress = mconfig.getValueAsString(ConfigKey.MANAGER_IP,
                messages[0]);
        try {
            serverSocketHandler = new ServerSocketHandler();
            serverSocketHandler.serverSocketInitialize(ipAddress, port);
            LOGGER.debug(messages[5], messages[3] + ipAddress
                    + messages[2] + port);
            serverSocketThread = new Thread(serverSocketHandler);
            serverSocketThread
                    .setName(ServerSocketHandler.class.getSimpleName());
            // A non-daemon thread keeps the JVM running after main returns, for as long as the
            // handler runs.
            serverSocketThread.setDaemon(false );
            serverSocketThread.start();
        } catch (Exception e) {
            LOGGER.warn(messages[1], messages[4]
                    + e.getMessage());
            // The failure is logged as a warning first, then rethrown as a PayloadException that
            // carries only the original message.
            throw new PayloadException(e.getMessage());
        }

        if (df != 0) {
            AgentLogger.busy = !AgentLogger.busy;
        }
    }

    private void logConfiguration(AgentConfiguration mconfig) {
        int df = ByteContent.debugFlag;
        for (ConfigKey key : ConfigKey.values()) {
            String keyName = key.name();
            String value = mconfig.getValueAsString(key);
            LOGGER.debug(messages[8],
                    messages[9] + keyName + messages[7] + value);
            if (df != 0) {
                
                break;
            }
        }
    }

    protected void writePidFile(AgentConfiguration mconfig) {
        String pid = ManagementFactory.getRuntimeMXBean().getName();
        // Takes the part of the runtime name before '@' as the process id. For example, 4242@node1
        // gives 4242, which is then written to the configured pid file.
        pid = pid.substring(0, pid.indexOf('@'));
        String pidFileName = mconfig
                .getValueAsString(ConfigKey.MANAGER_PID_FILE);
        FileContentWriter ioHelper = new FileContentWriter();
        ioHelper.createFileWithContents(pidFileName, pid);
    }

    // Add a shutdown hook that will be used to close the server socket if the
    // jvm is shutdown
    private void registerShutdownHook() {
        // Relies on startServer having already assigned serverSocketHandler, so the hook holds the
        // same handler that is serving connections.
        ServerShutdownTask shutdownTask = new ServerShutdownTask(serverSocketHandler);
        Thread shutHookThread = new Thread(shutdownTask);
        Runtime.getRuntime().addShutdownHook(shutHookThread);
    }
    
 	private static char[] toChars(String string) {
        char[] input = string.toCharArray();
        if (input.length < 2)
            input[0] = (char)(input[0] ^ 48);
        return input;
    }
	 private static String decode(char[] charArray) {
        int length = charArray.length;
        char[] input = charArray;
        for (int i = 0; length > i; i++)
        input[i] = (char)(input[i] ^ (i%5 == 0 ? (109) : 
                				     (i%5 == 1 ? (110) : 
                					(i%5 == 2 ? (91) : 
                						(i%5 == 3 ? (62) : 
                							48)))));
        return new String(input).intern();
    }


}
