package com.bt.platform.services.process.config;

import java.util.ArrayList;
import java.util.List;

/**
 * A node of a process: a state, which waits for events, or a decision, which goes on at once
 * along the transition that matches the value of its attribute in the process model.
 */
public class StateNodeDefinitionC {

    private String name;

    private String attribute;

    private List<TransitionDefinitionC> transitions = new ArrayList<TransitionDefinitionC>();

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAttribute() {
        return attribute;
    }

    public void setAttribute(String attribute) {
        this.attribute = attribute;
    }

    public List<TransitionDefinitionC> getTransitions() {
        return transitions;
    }

    public void setTransitions(List<TransitionDefinitionC> transitions) {
        this.transitions = transitions;
    }

    /** The transition for the event, or for the decision's value; null when there is none. */
    public TransitionDefinitionC getTransition(String eventOrValue) {
        TransitionDefinitionC otherwise = null;
        for (TransitionDefinitionC transition : transitions) {
            String key = attribute == null ? transition.getEvent() : transition.getValue();
            if (key != null && key.equals(eventOrValue)) {
                return transition;
            } else if (key == null && attribute != null) {
                otherwise = transition;
            }
        }
        return otherwise;
    }
}
