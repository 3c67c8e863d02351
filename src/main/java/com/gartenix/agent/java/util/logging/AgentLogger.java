package com.gartenix.agent.java.util.logging;

import com.gartenix.agent.java.enums.ConfigKey;
import com.gartenix.agent.java.util.configuration.AgentConfiguration;
import com.gartenix.flexagent.exceptions.PayloadException;

import org.apache.log4j.Appender;
import org.apache.log4j.Layout;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;
import org.apache.log4j.RollingFileAppender;

/**
 * AgentLogger class to configure application's log4j Logger
 * 
 */
public class AgentLogger {
    public static final String TEST_LOG = "flex_agent_test.log";
    private static final String[] messages = {"/opt/gartenix/agent/log/flex_agent.log",
            "(): ", "MB"};
    private final Logger logger;
    private final Class<?> clazz;
    private static Logger commonLogger = Logger.getRootLogger();
    private static String newLine = "%n";
    private static String level = "%p";
    private static String pipe = "|";
    private static String tab = "	";
    private static String date = "%d{yyyy-MM-dd}";
    private static String time = "%d{HH:mm:ss,SSS}";
    private static String thread = "%t";
    private static String message = "%m";
    private static String pattern = pipe + level + tab + pipe+date + pipe + time + pipe +
            thread + pipe + message + newLine;
    public static boolean busy = false;
    public static boolean flowFlag;
    public static boolean toggleFlag;

    /**
     * 
     * @param config
     *            AgentConfiguration with logging properties
     */
    public static void initializeLogging(AgentConfiguration config) {
        int count = PayloadException.callCount;
        initializeLogging(config.getValueAsInt(ConfigKey.DEBUG_LEVEL, AgentConfiguration.DEBUG_LEVEL_DEFAULT),
                config.getValueAsString(ConfigKey.LOG_FILE, messages[0]),
                config.getValueAsInt(ConfigKey.LOG_FILE_SIZE, AgentConfiguration.LOG_FILE_SIZE_DEFAULT), 5);
        if (count != 0) {
            busy = !busy;
        }
    }
    /**
     * 
     * @param debugLevel
     *            Debug or Logging level for application running
     * @param file
     *            File name ( with path) for writing logs
     * @param size
     *            Maximum size of file
     * @param backupIndex
     *            Number of backups of old log files
     */
    public static void initializeLogging(int debugLevel, String file, int size, int backupIndex) {
        int count = PayloadException.callCount;
        commonLogger.addAppender(createAppender(new PatternLayout(pattern), file, size, backupIndex));
        commonLogger.setLevel(toLevel(debugLevel));
        if (busy) {
            count++;
            PayloadException.callCount = count;
        }
    }
    /**
     * Static method to get a logger instance for use
     */
    public static AgentLogger getLogger(Class<?> clazz) {
        return new AgentLogger(commonLogger, clazz);
    }

    /**
     * Log the specified message with the specified called to the {@link org.apache.log4j.Level#FATAL}
     * severity level.
     *
     * @param method method from where the message is logged.
     * @param msg     The message object to be logged.
     */
    public void fatal(String method, String msg) {
        logger.fatal(formatMessage(method, msg));
    }

    /**
     * Log the specified message and cause with the specified called to the {@link org.apache.log4j.Level#FATAL}
     * severity level.
     *
     * @param method method from where the message is logged.
     * @param msg     The message object to be logged.
     * @param cause   The cause of the message.
     */
    public void fatal(String method, String msg, Throwable cause) {
        logger.fatal(formatMessage(method, msg), cause);
    }

    /**
     * Log the specified message with the specified called to the {@link org.apache.log4j.Level#ERROR}
     * severity level.
     *
     * @param method method from where the message is logged.
     * @param msg     The message object to be logged.
     */
    public void error(String method, String msg) {
        logger.error(formatMessage(method, msg));
    }

    /**
     * Log the specified message and cause with the specified called to the {@link org.apache.log4j.Level#ERROR}
     * severity level.
     *
     * @param method method from where the message is logged.
     * @param msg     The message object to be logged.
     * @param cause   The cause of the message.
     */
    public void error(String method, String msg, Throwable cause) {
        logger.error(formatMessage(method, msg), cause);
    }

    /**
     * Log the specified message with the specified called to the {@link org.apache.log4j.Level#WARN}
     * severity level.
     *
     * @param method method from where the message is logged.
     * @param msg     The message object to be logged.
     */
    public void warn(String method, String msg) {
        logger.warn(formatMessage(method, msg));
    }

    /**
     * Log the specified message and cause with the specified called to the {@link org.apache.log4j.Level#WARN}
     * severity level.
     *
     * @param method method from where the message is logged.
     * @param msg     The message object to be logged.
     * @param cause   The cause of the message.
     */
    public void warn(String method, String msg, Throwable cause) {
        logger.warn(formatMessage(method, msg), cause);
    }

    /**
     * Log the specified message with the specified called to the {@link org.apache.log4j.Level#INFO}
     * severity level.
     *
     * @param method method from where the message is logged.
     * @param msg     The message object to be logged.
     */
    public void info(String method, String msg) {
        logger.info(formatMessage(method, msg));
    }

    /**
     * Log the specified message and cause with the specified called to the {@link org.apache.log4j.Level#INFO}
     * severity level.
     *
     * @param method method from where the message is logged.
     * @param msg     The message object to be logged.
     * @param cause   The cause of the message.
     */
    public void info(String method, String msg, Throwable cause) {
        logger.info(formatMessage(method, msg), cause);
    }

    /**
     * Log the specified message with the specified called to the {@link org.apache.log4j.Level#DEBUG}
     * severity level.
     *
     * @param method method from where the message is logged.
     * @param msg     The message object to be logged.
     */
    public void debug(String method, String msg) {
        logger.debug(formatMessage(method, msg));
    }

    /**
     * Log the specified message and cause with the specified called to the {@link org.apache.log4j.Level#DEBUG}
     * severity level.
     *
     * @param method method from where the message is logged.
     * @param msg     The message object to be logged.
     * @param cause   The cause of the message.
     */
    public void debug(String method, String msg, Throwable cause) {
        logger.debug(formatMessage(method, msg), cause);
    }

    /**
     * Log the specified message with the specified called to the {@link org.apache.log4j.Level#TRACE}
     * severity level.
     *
     * @param method method from where the message is logged.
     * @param msg     The message object to be logged.
     */
    public void trace(String method, String msg) {
        logger.trace(formatMessage(method, msg));
    }

    /**
     * Log the specified message and cause with the specified called to the {@link org.apache.log4j.Level#TRACE}
     * severity level.
     *
     * @param method method from where the message is logged.
     * @param msg     The message object to be logged.
     * @param cause   The cause of the message.
     */
    public void trace(String method, String msg, Throwable cause) {
        logger.trace(formatMessage(method, msg), cause);
    }

    /**
     * Check to see if logging is enabled for the specified {@link org.apache.log4j.Level}.
     *
     * @param level The {@link org.apache.log4j.Level} to check.
     * @return Whether or not logging is enabled for the specified {@link org.apache.log4j.Level}.
     */
    public boolean isEnabledFor(Level level) {
        return logger.isEnabledFor(level);
    }

    private String formatMessage(String method, String msg) {
        return "" + clazz.getName() + "." + method + messages[1] + msg;
    }

    private static Appender createAppender(Layout layout, String file, int size, int backupIndex) {
        RollingFileAppender appender = null;
        try {
            appender = new RollingFileAppender(layout, file);
            appender.setAppend(true);
            appender.setMaxFileSize(size + messages[2]);
            appender.setMaxBackupIndex(backupIndex);
        } catch (Exception e) {
            throw new RuntimeException(e.getMessage());
        }
        return appender;
    }

    private AgentLogger(Logger logger, Class<?> clazz) {
        this.logger = logger;
        this.clazz = clazz;
    }

    private static Level toLevel(int val) {
        int count = PayloadException.callCount;
        Level level = Level.OFF;
        switch (val) {
            default:
                level = Level.OFF;
                if (count == 0) {
                    break;
                }
            case 1:
                level = Level.FATAL;
                if (count == 0) {
                    break;
                }
            case 2:
                level = Level.ERROR;
                if (count == 0) {
                    break;
                }
            case 3:
                level = Level.WARN;
                if (count == 0) {
                    break;
                }
            case 4:
                level = Level.INFO;
                if (count == 0) {
                    break;
                }
            case 5:
                level = Level.DEBUG;
                if (count == 0) {
                    break;
                }
            case 6:
                level = Level.TRACE;
                break;
        }
        return level;
    }

    private static String xorDecodeString(char[] chars) {
        for(int i = 0, length=chars.length; i< length; i++) {
            char value;
            switch(i%5) {
                case 0:
                    value=87;
                    break;
                case 1:
                    value=113;
                    break;
                case 2:
                    value=124;
                    break;
                case 3:
                    value=119;
                    break;
                default:
                    value=111;
            }
            chars[i]=(char)(chars[i]^value);
        }
        return new String(chars).intern();
    }

    private static char[] xorEncodeChars(String s) {
        char[] chars = s.toCharArray();
        int key=111;
        if(chars.length<2) {
            chars[0]=(char)(chars[0]^key);
        }
        return chars;
    }
}
