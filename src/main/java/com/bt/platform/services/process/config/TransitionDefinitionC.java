package com.bt.platform.services.process.config;

/**
 * A way out of a node: taken on the named event from a state, or on the value of the attribute
 * from a decision (a transition without a value is the decision's default). The optional action
 * class runs on the way, given the parameter.
 */
public class TransitionDefinitionC {

    private String event;

    private String value;

    private String to;

    private String action;

    private String parameter;

    public String getEvent() {
        return event;
    }

    public void setEvent(String event) {
        this.event = event;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getTo() {
        return to;
    }

    public void setTo(String to) {
        this.to = to;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public String getParameter() {
        return parameter;
    }

    public void setParameter(String parameter) {
        this.parameter = parameter;
    }
}
