package com.bt.platform.services.process;

import com.bt.platform.domain.workflow.WorkflowStateC;
import com.bt.platform.services.process.event.Event;

import java.util.Calendar;

/**
 * An event as the engine stored it, with its workflow status.
 */
public interface EventRuntime {

    public Long getObjectId();

    public String getEventName();

    public String getEventType();

    public String getChannel();

    public String getProcessName();

    public String getProcessInstanceId();

    public WorkflowStateC getWorkflowState();

    public Calendar getCreationTimestamp();

    public String getRequest();

    /** The header attributes, as "name=value" lines. */
    public String getAttributes();

    /** Why the event failed; null when it did not. */
    public String getErrorText();

    /** The event again, to be run once more. */
    public Event toEvent();
}
