/*
 * The event definitions of one file. The list starts empty rather than null, and both accessors
 * hand over the list itself, not a copy.
 */
package com.bt.platform.services.capability;

import java.util.ArrayList;
import java.util.List;

/**
 * The event definitions of one definition file.
 */
public class EventDefinitionsC {

    private List<EventDefinitionC> eventDefinitions = new ArrayList<EventDefinitionC>();

    public List<EventDefinitionC> getEventDefinitions() {
        return eventDefinitions;
    }

    public void setEventDefinitions(List<EventDefinitionC> eventDefinitions) {
        this.eventDefinitions = eventDefinitions;
    }
}
