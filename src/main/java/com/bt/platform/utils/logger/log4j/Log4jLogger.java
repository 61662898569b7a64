/*
 * Wraps one log4j logger and passes debug, warn, error and plain info calls straight to it. Info
 * with a CustomLogMessage is routed instead to writeMessage, which builds a per-message file under
 * the configured root, named from the message's timestamp, id and a shared counter. When no root
 * or no channel is known, only the body goes to the ordinary log. Static helpers push and clear
 * the log4j NDC for the current thread, and one static settings object supplies the message root
 * to every logger.
 */
package com.bt.platform.utils.logger.log4j;

import com.bt.platform.utils.config.AbstractPropertyDescriptorMBean;
import com.bt.platform.utils.logger.CustomLogMessage;
import com.bt.platform.utils.logger.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.log4j.NDC;

/**
 * Logger on log4j 1.2. The log context (user, session or "Anonymous") is the log4j NDC. A logger
 * with a channel writes each CustomLogMessage to
 * root/dd_MM_yyyy/HH/channel/Msg_id_HHmmss_seq: header lines, a blank line, then the body.
 */
public class Log4jLogger extends Logger {

    /**
     * One settings object shared by every logger; getMessageRoot asks it on each call, and nothing
     * is cached in this class.
     */
    private static final AbstractPropertyDescriptorMBean settings =
            new AbstractPropertyDescriptorMBean("config.LoggerMBean", "platform.logger.LoggerMBean") {
            };

    /**
     * Shared by all loggers and threads; its value modulo 1000 ends each file name, so messages
     * with the same id in the same second get different names, e.g. counter 1005 gives suffix 005.
     */
    private static final AtomicInteger sequence = new AtomicInteger();

    private final org.apache.log4j.Logger log;

    /**
     * Fallback for messages whose own channel is null; null for loggers made without a channel.
     */
    private final String channel;

    public Log4jLogger(org.apache.log4j.Logger log, String channel) {
        this.log = log;
        this.channel = channel;
    }

    /** The root folder of the channel message files (message.log.root), or null when unset. */
    public static String getMessageRoot() {
        return settings.getProperty("message.log.root", null);
    }

    public static void setLogContext(String context) {
        // Pushes onto the current thread's NDC stack, so nested calls stack up rather than replace
        // each other.
        NDC.push(context);
    }

    public static void removeLogContext() {
        // NDC.remove drops the thread's whole context stack, not just the last push.
        NDC.remove();
    }

    public boolean isDebugEnabled() {
        return log.isDebugEnabled();
    }

    public boolean isInfoEnabled() {
        return log.isInfoEnabled();
    }

    public void debug(Object message) {
        log.debug(message);
    }

    public void info(Object message) {
        // No level check is made for a CustomLogMessage, so it is written to its file even when
        // info is disabled.
        if (message instanceof CustomLogMessage) {
            writeMessage((CustomLogMessage) message);
        } else {
            log.info(message);
        }
    }

    public void warn(Object message) {
        log.warn(message);
    }

    public void warn(Object message, Throwable t) {
        log.warn(message, t);
    }

    public void error(Object message) {
        log.error(message);
    }

    public void error(Object message, Throwable t) {
        log.error(message, t);
    }

    private void writeMessage(CustomLogMessage message) {
        // The message's own channel wins over the logger's.
        String channelName = message.getChannel() != null ? message.getChannel() : channel;
        String root = getMessageRoot();
        // Without a root or a channel there is no folder to build, so only the body reaches log4j
        // and the headers are dropped.
        if (root == null || channelName == null) {
            log.info(message.getBody());
            return;
        }
        // New SimpleDateFormat instances are made per call because that class is not thread-safe;
        // a message stamped 14:07:09 on channel orders goes under root/dd_MM_yyyy/14/orders.
        File folder = new File(root, new SimpleDateFormat("dd_MM_yyyy").format(message.getTimestamp()) + File.separator
                + new SimpleDateFormat("HH").format(message.getTimestamp()) + File.separator + channelName);
        // Example: id 42 stamped 14:07:09 with counter 1005 gives Msg_42_140709_005.
        String name = "Msg_" + message.getMessageId() + "_" + new SimpleDateFormat("HHmmss").format(message.getTimestamp())
                + "_" + String.format("%03d", sequence.incrementAndGet() % 1000);
        // The mkdirs result is ignored; if the folder can't be made, opening the file fails and
        // the IOException below is logged.
        folder.mkdirs();
        try {
            Writer w = new OutputStreamWriter(new FileOutputStream(new File(folder, name)), "UTF-8");
            try {
                w.write("Channel: " + channelName + "\n");
                w.write("MessageId: " + message.getMessageId() + "\n");
                w.write("Timestamp: " + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss,SSS").format(message.getTimestamp()) + "\n");
                w.write("\n");
                // A null body is written as empty, so the file still has its headers and blank
                // line.
                w.write(message.getBody() != null ? message.getBody() : "");
            } finally {
                w.close();
            }
        } catch (IOException e) {
            // The failure is logged and not thrown, so a caller of info never sees it.
            log.error("Unable to write the message of channel " + channelName, e);
        }
    }
}
