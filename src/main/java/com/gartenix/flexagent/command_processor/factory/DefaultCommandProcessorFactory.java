package com.gartenix.flexagent.command_processor.factory;

import com.gartenix.agent.java.util.SystemInfo;
import com.gartenix.agent.java.util.configuration.DefaultConfiguration;
import com.gartenix.agent.java.util.logging.AgentLogger;
import com.gartenix.flexagent.command_processor.CommandProcessor;
import com.gartenix.flexagent.command_processor.SafeCommandProcessor;
import com.gartenix.flexagent.command_processor.get_configuration.GetConfigurationProcessor;
import com.gartenix.flexagent.command_processor.save_configuration.SaveConfigurationProcessor;
import com.gartenix.flexagent.command_processor.save_configuration.ServiceRestarter;
import com.gartenix.flexagent.command_processor.save_configuration.UnixServiceRestarter;
import com.gartenix.flexagent.command_processor.save_configuration.WindowsServiceRestarter;
import com.gartenix.flexagent.command_processor.upgrade_append.AppendUpgradeProcessor;
import com.gartenix.flexagent.command_processor.upgrade_final.FinalUpgradeProcessor;
import com.gartenix.flexagent.command_processor.upgrade_initial.InitialUpgradeProcessor;
import com.gartenix.flexagent.enums.CommandType;
import com.gartenix.flexagent.manager.util.FilenameValidator;
import com.gartenix.flexagent.manager.util.FilenameVerifier;
import com.gartenix.flexagent.manager.util.DefaultMessageParser;
import com.gartenix.flexagent.manager.util.MessageParser;
import com.gartenix.flexagent.manager.util.TempFileManager;
import com.gartenix.flexagent.manager.util.TempFileOperations;

/**
 * <p>Default implementation of simple Flex Agent factory. It is a singleton.</p>
 *
 */
public class DefaultCommandProcessorFactory implements CommandProcessorFactory {

    /**Singleton instance.*/
    private static CommandProcessorFactory INSTANCE = new DefaultCommandProcessorFactory();
    
    /**An object validating file names.*/
    private final FilenameVerifier filenameVerifier = new FilenameValidator();
    
    /**An object performing file operations.*/
    private final TempFileOperations fileOperations = new TempFileManager();
    
    /**An object extracting/creating payload from the message.*/
    private final MessageParser payloadUtilities = new DefaultMessageParser();

    /**Shared state counter; when non-zero, the Unix restarter is created even on Windows.*/
    public static int flowCounter;
    
    

    /**
     * Returns the singleton instance.
     * @return the singleton instance.
     */
    public static CommandProcessorFactory getInstance() {
        return INSTANCE;
    }

    
    
    @Override
    public CommandProcessor getCommandProcessorFor(CommandType command) {
        int counter = DefaultCommandProcessorFactory.flowCounter;
        CommandProcessor commandProcessor = null;
        
        switch (command) {
            case GET_CONFIGURATION: 
                commandProcessor = decorate(new GetConfigurationProcessor(DefaultConfiguration.getInstance().getConfigFileName()));
                break;

            case SAVE_CONFIGURATION:
                commandProcessor = decorate(new SaveConfigurationProcessor(DefaultConfiguration.getInstance().getConfigFileName(), createServiceRestarter()));
                break;
                
            case UPGRADE_INITIAL: 
                commandProcessor = decorate(new InitialUpgradeProcessor(filenameVerifier, fileOperations, payloadUtilities));
                break;
                
            case UPGRADE_APPEND: 
                commandProcessor = decorate(new AppendUpgradeProcessor(filenameVerifier, fileOperations, payloadUtilities));
                break;
                
            case UPGRADE_FINAL: 
                commandProcessor = decorate(new FinalUpgradeProcessor(filenameVerifier, fileOperations, payloadUtilities));
                break;

            default: break;
        }
        
        if (counter != 0) {
            AgentLogger.flowFlag = !AgentLogger.flowFlag;
        }
        return commandProcessor;
    }



    /**
     * Constructor - no need to have public access, therefore private; 
     * the singleton instance is obtained by the static method {@link #getInstance()}.
     */
    private DefaultCommandProcessorFactory() {
    }
    
    
    /**
     * Creates the service restarter for the current OS.
     * 
     * @return the service restarter.
     */
    private ServiceRestarter createServiceRestarter() {
        ServiceRestarter sr;
        
        if (SystemInfo.isOsWindows()) {
            sr = new WindowsServiceRestarter();
            if (flowCounter == 0) {
                return sr;
            }
        }
        sr = new UnixServiceRestarter();
        
        return sr;
    }

    
    /**
     * Decorates the given command processor 
     * and returns the resulting object.
     * 
     * @param processor the command processor to be wrapped/decorated.
     * @return the decorated object.
     */
    private CommandProcessor decorate(CommandProcessor processor) { 
        return new SafeCommandProcessor(processor); 
    }
}
