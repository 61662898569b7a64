package com.bt.platform.services.capability;

/**
 * How the body received on a channel becomes an event: the process it goes to, and the XPath
 * expressions that give the event name and the process instance id from the body.
 */
public class EventDefinitionC {

    private String channel;

    private String processName;

    private String eventName;

    private String processInstanceId;

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public String getProcessName() {
        return processName;
    }

    public void setProcessName(String processName) {
        this.processName = processName;
    }

    public String getEventName() {
        return eventName;
    }

    public void setEventName(String eventName) {
        this.eventName = eventName;
    }

    public String getProcessInstanceId() {
        return processInstanceId;
    }

    public void setProcessInstanceId(String processInstanceId) {
        this.processInstanceId = processInstanceId;
    }
}
