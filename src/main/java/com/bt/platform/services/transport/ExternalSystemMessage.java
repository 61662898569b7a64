package com.bt.platform.services.transport;

import java.io.Serializable;
import java.util.Calendar;

/**
 * A message that could not be delivered to an external system: its channel, the process and
 * instance that sent it (none outside a process), when it failed, and its request. Stored in the
 * platform's database (ExternalSystemMessage.hbm.xml).
 */
public class ExternalSystemMessage {

    private Long id;

    private String channelName;

    private String processName;

    private String processInstanceId;

    private Calendar failureTime;

    private Serializable request;

    protected ExternalSystemMessage() {
    }

    public ExternalSystemMessage(String channelName, String processName, String processInstanceId, Request request) {
        this.channelName = channelName;
        this.processName = processName;
        this.processInstanceId = processInstanceId;
        this.request = request;
        this.failureTime = Calendar.getInstance();
    }

    public Long getId() {
        return id;
    }

    public String getChannelName() {
        return channelName;
    }

    public String getProcessName() {
        return processName;
    }

    public String getProcessInstanceId() {
        return processInstanceId;
    }

    public Calendar getFailureTime() {
        return failureTime;
    }

    public Serializable getRequest() {
        return request;
    }
}
