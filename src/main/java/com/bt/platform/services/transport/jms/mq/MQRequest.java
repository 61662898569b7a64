/*
 * Holds what MQSender needs to put one message on an IBM MQ queue: where the queue manager is,
 * which queue and channel to use, the message properties and the data. It is a mutable bean filled
 * through its setters, and MQSender reads its fields when it sends.
 */
package com.bt.platform.services.transport.jms.mq;

import com.bt.platform.services.transport.Request;

import java.io.Serializable;
import java.util.Map;

/**
 * A message for a queue of an IBM MQ queue manager, with the properties it is sent with. The server
 * channel is the queue manager's default one unless set.
 */
public class MQRequest implements Request {

    private String host;

    /**
     * Kept as text, but MQSender turns it into a number with Integer.valueOf, so it must be a
     * decimal integer or the send fails before any connection is made.
     */
    private String port;

    private String queueManagerName;

    private String queueName;

    /**
     * The default lasts only until setServerChannelName is called.
     */
    private String serverChannelName = "SYSTEM.DEF.SVRCONN";

    /**
     * JMSUtils.send walks these entries and casts each key and value to String for
     * setStringProperty, so the map must be non-null and hold only String keys and values.
     */
    private Map properties;

    /**
     * Sent as a text message through String.valueOf, so data that is not a String goes as its
     * toString.
     */
    private Serializable requestData;

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public String getPort() {
        return port;
    }

    public void setPort(String port) {
        this.port = port;
    }

    public String getQueueManagerName() {
        return queueManagerName;
    }

    public void setQueueManagerName(String queueManagerName) {
        this.queueManagerName = queueManagerName;
    }

    public String getQueueName() {
        return queueName;
    }

    public void setQueueName(String queueName) {
        this.queueName = queueName;
    }

    public String getServerChannelName() {
        return serverChannelName;
    }

    public void setServerChannelName(String serverChannelName) {
        this.serverChannelName = serverChannelName;
    }

    public Map getProperties() {
        return properties;
    }

    public void setProperties(Map properties) {
        this.properties = properties;
    }

    public Serializable getRequestData() {
        return requestData;
    }

    public void setRequestData(Serializable requestData) {
        this.requestData = requestData;
    }
}
