/*
 * One stored step of a long-running instance, from one node to the next, tied to the instance and
 * to the event that caused it. The engine builds one for each pair of consecutive nodes in an
 * event's path, and ProcessRuntimeC.update keeps the last one as the current state.
 */
package com.bt.platform.services.process.impl;

import com.bt.platform.services.process.EventRuntime;
import com.bt.platform.services.process.MilestoneRuntime;
import com.bt.platform.services.process.StateTransitionRuntime;

/**
 * A stored transition (table PROCESS_STATE_TRANSITION). The state id is the position of the
 * node it leads to in the process definition.
 */
public class StateTransitionRuntimeC implements StateTransitionRuntime {

    private Long objectId;

    private String fromState;

    private String toState;

    /**
     * Index of the target node in the definition's node list, so it shifts if the nodes are
     * reordered.
     */
    private Integer stateId;

    private EventRuntime event;

    private ProcessRuntimeC process;

    /**
     * Starts when the event began and ends when this step was recorded.
     */
    private MilestoneRuntimeC milestone;

    public StateTransitionRuntimeC() {
    }

    /**
     * Package-private: only the engine creates new transitions; Hibernate uses the public
     * no-argument constructor.
     */
    StateTransitionRuntimeC(ProcessRuntimeC process, String fromState, String toState, int stateId, EventRuntime event,
            MilestoneRuntimeC milestone) {
        this.process = process;
        this.fromState = fromState;
        this.toState = toState;
        this.stateId = stateId;
        this.event = event;
        this.milestone = milestone;
    }

    public String getFromState() {
        return fromState;
    }

    public void setFromState(String fromState) {
        this.fromState = fromState;
    }

    public String getToState() {
        return toState;
    }

    public void setToState(String toState) {
        this.toState = toState;
    }

    public EventRuntime getEvent() {
        return event;
    }

    public void setEvent(EventRuntime event) {
        this.event = event;
    }

    public MilestoneRuntime getMilestone() {
        return milestone;
    }
}
