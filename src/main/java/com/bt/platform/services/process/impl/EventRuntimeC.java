/*
 * A stored record of an event. The constructor flattens a live Event into strings, and toEvent
 * rebuilds an event by reflection from the recorded class name. Attributes that are not strings
 * and the reply are not recorded, so a rebuilt event carries only text. failed() clears the id and
 * sets a failed status on the same object.
 */
package com.bt.platform.services.process.impl;

import com.bt.platform.domain.workflow.WorkflowStateC;
import com.bt.platform.services.process.EventRuntime;
import com.bt.platform.services.process.event.AbstractEvent;
import com.bt.platform.services.process.event.Event;
import com.bt.platform.utils.utilities.StringUtils;

import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A stored event (table PROCESS_EVENT). Only the text attributes of the event are kept.
 */
public class EventRuntimeC implements EventRuntime {

    private Long objectId;

    private String eventName;

    private String eventType;

    private String channel;

    private String processName;

    private String processInstanceId;

    private WorkflowStateC workflowState;

    /**
     * Set to the current time when the object is created, by either constructor.
     */
    private Calendar creationTimestamp = Calendar.getInstance();

    private String request;

    private String attributes;

    private String errorText;

    public EventRuntimeC() {
    }

    public EventRuntimeC(Event event) {
        eventName = event.getEventName();
        // The concrete class name, which toEvent needs to rebuild an event of the same type.
        eventType = event.getClass().getName();
        channel = event.getChannel();
        processName = event.getProcessName();
        processInstanceId = event.getProcessInstanceId();
        // The request is recorded through String.valueOf, so a request that is not a String comes
        // back from toEvent as its text.
        request = event.getRequest() == null ? null : String.valueOf(event.getRequest());
        Map<String, Object> texts = new LinkedHashMap<String, Object>();
        for (Map.Entry<String, Object> attribute : event.getAttributes().entrySet()) {
            // Only String values are kept: attributes user=ann and count=3 store just user=ann.
            if (attribute.getValue() instanceof String) {
                texts.put(attribute.getKey(), attribute.getValue());
            }
        }
        attributes = StringUtils.propsMapToStr(texts);
    }

    public Long getObjectId() {
        return objectId;
    }

    public String getEventName() {
        return eventName;
    }

    public void setEventName(String eventName) {
        this.eventName = eventName;
    }

    public String getEventType() {
        return eventType;
    }

    public String getChannel() {
        return channel;
    }

    public String getProcessName() {
        return processName;
    }

    public String getProcessInstanceId() {
        return processInstanceId;
    }

    public WorkflowStateC getWorkflowState() {
        return workflowState;
    }

    public void setWorkflowState(WorkflowStateC workflowState) {
        this.workflowState = workflowState;
    }

    public Calendar getCreationTimestamp() {
        return creationTimestamp;
    }

    public String getRequest() {
        return request;
    }

    public String getAttributes() {
        return attributes;
    }

    public String getErrorText() {
        return errorText;
    }

    /** Marks the event failed, to be stored afresh. */
    void failed(String errorText) {
        // Package-private, so only code in this package can mark an event failed; any earlier
        // status is replaced.
        objectId = null;
        workflowState = new WorkflowStateC(WorkflowStateC.FAILED);
        this.errorText = errorText;
    }

    public Event toEvent() {
        try {
            // Loads the class through the thread's context class loader. getConstructor finds only
            // a public (String, String, String, Object) constructor, and this record is passed in
            // as the event's source.
            AbstractEvent event = (AbstractEvent) Class.forName(eventType, true, Thread.currentThread().getContextClassLoader())
                    .getConstructor(String.class, String.class, String.class, Object.class)
                    .newInstance(eventName, processInstanceId, processName, this);
            event.setChannel(channel);
            // The attributes come back parsed from the stored text.
            event.getAttributes().putAll(StringUtils.stringToPropsMap(attributes));
            event.setRequest(request);
            return event;
        } catch (Exception e) {
            // Any reflection failure, such as a missing class or constructor or a constructor that
            // throws, becomes an unchecked exception naming the id, which is null for a record
            // that has not been stored or has been marked failed.
            throw new IllegalStateException("Unable to rebuild event " + objectId, e);
        }
    }
}
