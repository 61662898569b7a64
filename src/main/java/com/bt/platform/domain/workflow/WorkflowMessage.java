package com.bt.platform.domain.workflow;

/**
 * The message a handler works on: a subject and named attributes.
 */
public interface WorkflowMessage {

    public Object getSubject();

    public Object getAttribute(String name);

    /** Adds the attribute, replacing any value already held under the name. */
    public void addAttribute(String name, Object value);
}
