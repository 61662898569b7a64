package com.bt.platform.utils.logger;

import com.bt.platform.utils.logger.log4j.Log4jLogger;

/**
 * The platform's logging facade. Loggers are log4j categories; a custom logger also writes each
 * CustomLogMessage of its channel to a message file.
 */
public abstract class Logger {

    public static Logger getLogger(Class clazz) {
        return new Log4jLogger(org.apache.log4j.Logger.getLogger(clazz), null);
    }

    public static Logger getLogger(String name) {
        return new Log4jLogger(org.apache.log4j.Logger.getLogger(name), null);
    }

    public static Logger getLogger() {
        return new Log4jLogger(org.apache.log4j.Logger.getRootLogger(), null);
    }

    /**
     * A logger for the message log of the channel: each CustomLogMessage given to info goes to
     * its own file under the channel's folder.
     */
    public static Logger getCustomLogger(Class clazz, String channel) {
        return new Log4jLogger(org.apache.log4j.Logger.getLogger(clazz), channel);
    }

    public abstract boolean isDebugEnabled();

    public abstract boolean isInfoEnabled();

    public abstract void debug(Object message);

    public abstract void info(Object message);

    public abstract void warn(Object message);

    public abstract void warn(Object message, Throwable t);

    public abstract void error(Object message);

    public abstract void error(Object message, Throwable t);
}
