package com.bt.platform.services.process.event;

/**
 * An event that moves a process instance from its state along the transition the event names.
 */
public class StateChangeEvent extends AbstractEvent {

    public StateChangeEvent(String eventName, String processInstanceId, String processName, Object source) {
        super(eventName, processInstanceId, processName, source);
    }
}
