package com.bt.platform.web;

import java.io.Serializable;

/**
 * What one event type maps to: its handler class, optional serializer and deserializer names (null
 * means the default) and an optional event to forward to afterwards.
 */
public class EventHandlerMapping implements Serializable {

    private String handlerClass;
    private String serializerName;
    private String deserializerName;
    private String forwardName;

    public String getHandlerClass() {
        return handlerClass;
    }

    public void setHandlerClass(String handlerClass) {
        this.handlerClass = handlerClass;
    }

    public String getSerializerName() {
        return serializerName;
    }

    public void setSerializerName(String serializerName) {
        this.serializerName = serializerName;
    }

    public String getDeserializerName() {
        return deserializerName;
    }

    public void setDeserializerName(String deserializerName) {
        this.deserializerName = deserializerName;
    }

    public String getForwardName() {
        return forwardName;
    }

    public void setForwardName(String forwardName) {
        this.forwardName = forwardName;
    }
}
