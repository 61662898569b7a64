/*
 * Base state shared by all process events. The name and process name are fixed when the event is
 * built. The instance id, channel, request, header attributes, the reply the engine leaves and the
 * async flag can all change afterwards.
 */
package com.bt.platform.services.process.event;

import java.io.Serializable;
import java.util.EventObject;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * An event with its channel, header attributes and request content. Subclasses keep the
 * constructor (eventName, processInstanceId, processName, source), by which events are built
 * from their class name. The source is not serialized.
 */
public abstract class AbstractEvent extends EventObject implements Event {

    private final String eventName;

    private String processInstanceId;

    private final String processName;

    private String channel;

    private Serializable request;

    /**
     * The reference is final, but the contents change freely through getAttributes and
     * addAttribute; insertion order is kept.
     */
    private final Map<String, Object> attributes = new LinkedHashMap<String, Object>();

    private Object reply;

    private boolean async;

    protected AbstractEvent(String eventName, String processInstanceId, String processName, Object source) {
        // EventObject's constructor throws IllegalArgumentException on a null source, so every
        // event needs one.
        super(source);
        this.eventName = eventName;
        this.processInstanceId = processInstanceId;
        this.processName = processName;
    }

    public String getEventName() {
        return eventName;
    }

    public String getProcessName() {
        return processName;
    }

    public String getProcessInstanceId() {
        return processInstanceId;
    }

    /**
     * The only identity field that can change, so a built event can be pointed at another
     * instance.
     */
    public void setProcessInstanceId(String processInstanceId) {
        this.processInstanceId = processInstanceId;
    }

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public Serializable getRequest() {
        return request;
    }

    public void setRequest(Serializable request) {
        this.request = request;
    }

    /**
     * Returns the live map, not a copy, so putAll by callers adds to the event directly.
     */
    public Map<String, Object> getAttributes() {
        return attributes;
    }

    /**
     * A name already present gets the new value and keeps its original position.
     */
    public void addAttribute(String name, Object value) {
        attributes.put(name, value);
    }

    public Object getReply() {
        return reply;
    }

    public void setReply(Object reply) {
        this.reply = reply;
    }

    public boolean isAsync() {
        return async;
    }

    public void setAsync(boolean async) {
        this.async = async;
    }

    public String toString() {
        // For example, a StateChangeEvent named submit for process order, instance 42, on channel
        // web prints StateChangeEvent[submit order:42 channel web].
        return getClass().getSimpleName() + "[" + eventName + " " + processName + ":" + processInstanceId + " channel " + channel + "]";
    }
}
