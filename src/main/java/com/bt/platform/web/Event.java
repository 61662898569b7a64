package com.bt.platform.web;

import java.io.Serializable;

/**
 * The event of an XML request; its type selects the handler mapping.
 */
public class Event implements Serializable {

    private String eventType;

    public Event() {
    }

    public String getEventType() {
        return eventType;
    }

    public void setEventType(String eventType) {
        this.eventType = eventType;
    }
}
