package com.bt.platform.services.transport.jms;

import com.bt.platform.utils.config.AbstractPropertyDescriptorMBean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.jms.Connection;
import javax.jms.JMSException;
import javax.jms.Session;
import javax.jms.TextMessage;

import org.apache.activemq.ActiveMQConnectionFactory;

/**
 * The JMS provider and its channels, set in config/JMSMBean.properties: broker.url, and
 * channel.NAME=QUEUE for each channel. A vm:// URL starts the embedded broker on first use.
 */
public final class JMSUtils {

    private static final String CHANNEL = "channel.";

    private static final AbstractPropertyDescriptorMBean settings =
            new AbstractPropertyDescriptorMBean("config.JMSMBean", "platform.transport.JMSMBean") {
            };

    private static final ChannelManager channelManager = new ChannelManager();

    private static Connection connection;

    private JMSUtils() {
    }

    public static ChannelManager getChannelManager() {
        return channelManager;
    }

    /** The connection to the provider, opened on first use and kept open (it keeps an embedded broker running). */
    static synchronized Connection getConnection() throws JMSException {
        if (connection == null) {
            connection = new ActiveMQConnectionFactory(settings.getProperty("broker.url", null)).createConnection();
            connection.start();
        }
        return connection;
    }

    /** Sends the data as a text message with the headers as its string properties to the queue. */
    public static void send(Connection connection, String queue, Serializable data, Map headers) throws JMSException {
        Session session = connection.createSession(false, Session.AUTO_ACKNOWLEDGE);
        try {
            TextMessage message = session.createTextMessage(String.valueOf(data));
            for (Iterator it = headers.entrySet().iterator(); it.hasNext();) {
                Map.Entry header = (Map.Entry) it.next();
                message.setStringProperty((String) header.getKey(), (String) header.getValue());
            }
            session.createProducer(session.createQueue(queue)).send(message);
        } finally {
            session.close();
        }
    }

    /** The channels of the settings, in their order. */
    public static class ChannelManager {

        public List<String> getAllChannels() {
            List<String> channels = new ArrayList<String>();
            for (Object key : settings.getPropertyKeys()) {
                if (((String) key).startsWith(CHANNEL)) {
                    channels.add(((String) key).substring(CHANNEL.length()));
                }
            }
            return channels;
        }

        /** The channel's queue; empty when the channel has none. */
        public String getQueueName(String channelName) {
            return settings.getProperty(CHANNEL + channelName, "");
        }
    }
}
