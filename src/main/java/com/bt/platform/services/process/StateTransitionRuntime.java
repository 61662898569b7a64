package com.bt.platform.services.process;

/**
 * A stored move of a process instance from one node to the next, on an event.
 */
public interface StateTransitionRuntime {

    public String getFromState();

    public String getToState();

    public EventRuntime getEvent();

    public MilestoneRuntime getMilestone();
}
