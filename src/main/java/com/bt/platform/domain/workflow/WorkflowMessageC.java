/*
 * Plain WorkflowMessage: the subject is fixed at construction, and attributes live in an
 * unsynchronized HashMap, so a repeated name overwrites, an unknown name reads as null, and
 * concurrent writers need outside locking.
 */
package com.bt.platform.domain.workflow;

import java.util.HashMap;
import java.util.Map;

public class WorkflowMessageC implements WorkflowMessage {

    private Object subject;

    private Map attributes = new HashMap();

    public WorkflowMessageC(Object subject) {
        this.subject = subject;
    }

    public Object getSubject() {
        return subject;
    }

    public Object getAttribute(String name) {
        return attributes.get(name);
    }

    public void addAttribute(String name, Object value) {
        attributes.put(name, value);
    }
}
