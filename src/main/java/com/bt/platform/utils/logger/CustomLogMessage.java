package com.bt.platform.utils.logger;

import java.util.Date;

/**
 * One message of a channel's message log: the channel, the id of the process instance it belongs
 * to, its time and its body.
 */
public class CustomLogMessage {

    private final String channel;
    private final String messageId;
    private final Date timestamp = new Date();
    private String body;

    public CustomLogMessage(String channel, String messageId) {
        this.channel = channel;
        this.messageId = messageId;
    }

    public String getChannel() {
        return channel;
    }

    public String getMessageId() {
        return messageId;
    }

    public Date getTimestamp() {
        return timestamp;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }
}
