package com.bt.platform.services.transport.jms;

import com.bt.platform.services.transport.Request;

import java.io.Serializable;
import java.util.Map;

/**
 * A payload for a JMS channel, with the headers it is sent with as message properties.
 */
public class JMSRequest implements Request {

    private final String payload;

    private final String channelName;

    private final Map headers;

    public JMSRequest(String payload, String channelName, Map headers) {
        this.payload = payload;
        this.channelName = channelName;
        this.headers = headers;
    }

    public Serializable getRequestData() {
        return payload;
    }

    public String getChannelName() {
        return channelName;
    }

    public Map getHeaders() {
        return headers;
    }
}
