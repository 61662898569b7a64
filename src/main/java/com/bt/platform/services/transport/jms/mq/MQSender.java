package com.bt.platform.services.transport.jms.mq;

import com.bt.platform.services.transport.jms.JMSUtils;
import com.bt.platform.utils.config.AbstractPropertyDescriptorMBean;

import java.beans.Statement;

import javax.jms.Connection;
import javax.jms.ConnectionFactory;

/**
 * Puts requests on IBM MQ queues through the JMS API. The connection factory is the class named by
 * connection.factory in config/MQMBean.properties; the request's host, port, queue manager and server
 * channel are set on it as hostName, port, queueManager and channel.
 */
public class MQSender {

    private static final AbstractPropertyDescriptorMBean settings =
            new AbstractPropertyDescriptorMBean("config.MQMBean", "platform.transport.MQMBean") {
            };

    public void send(MQRequest request) throws Exception {
        Object factory = Class.forName(settings.getProperty("connection.factory", null)).getDeclaredConstructor().newInstance();
        new Statement(factory, "setHostName", new Object[] {request.getHost()}).execute();
        new Statement(factory, "setPort", new Object[] {Integer.valueOf(request.getPort())}).execute();
        new Statement(factory, "setQueueManager", new Object[] {request.getQueueManagerName()}).execute();
        new Statement(factory, "setChannel", new Object[] {request.getServerChannelName()}).execute();
        Connection connection = ((ConnectionFactory) factory).createConnection();
        try {
            JMSUtils.send(connection, request.getQueueName(), request.getRequestData(), request.getProperties());
        } finally {
            connection.close();
        }
    }
}
