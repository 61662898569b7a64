/*
 * Holds a process's configuration: a life cycle and two ordered node lists, states and decisions.
 * Lookups search both lists, states first. The events a process accepts come only from nodes
 * without an attribute, so decisions never contribute events.
 */
package com.bt.platform.services.process.config;

import com.bt.platform.services.config.ConfigurationDefinition;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * A process: its life cycle, its states (the first is where instances start) and its decisions.
 */
public class ProcessDefinition implements ConfigurationDefinition {

    private String name;

    private String locationUrl;

    private String processName;

    /**
     * Starts as a life cycle that is not long-running, so a definition with no life cycle set
     * keeps its instances in memory.
     */
    private LifeCycleDefinition lifeCycleDefinition = new LifeCycleDefinition();

    private List<StateNodeDefinitionC> stateNodeDefinitions = new ArrayList<StateNodeDefinitionC>();

    private List<StateNodeDefinitionC> decisionNodeDefinitions = new ArrayList<StateNodeDefinitionC>();

    /** The name it is stored under in a configuration store. */
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setLocationUrl(String locationUrl) {
        this.locationUrl = locationUrl;
    }

    public String getProcessName() {
        return processName;
    }

    public void setProcessName(String processName) {
        this.processName = processName;
    }

    public LifeCycleDefinition getLifeCycleDefinition() {
        return lifeCycleDefinition;
    }

    public void setLifeCycleDefinition(LifeCycleDefinition lifeCycleDefinition) {
        this.lifeCycleDefinition = lifeCycleDefinition;
    }

    public List<StateNodeDefinitionC> getStateNodeDefinitions() {
        return stateNodeDefinitions;
    }

    public void setStateNodeDefinitions(List<StateNodeDefinitionC> stateNodeDefinitions) {
        this.stateNodeDefinitions = stateNodeDefinitions;
    }

    public List<StateNodeDefinitionC> getDecisionNodeDefinitions() {
        return decisionNodeDefinitions;
    }

    public void setDecisionNodeDefinitions(List<StateNodeDefinitionC> decisionNodeDefinitions) {
        this.decisionNodeDefinitions = decisionNodeDefinitions;
    }

    public String getStartState() {
        // Needs at least one state: with an empty list, get(0) throws IndexOutOfBoundsException.
        return stateNodeDefinitions.get(0).getName();
    }

    /** The states, then the decisions. */
    public List<StateNodeDefinitionC> getNodes() {
        // A new list on each call, so changing it leaves the definition's lists untouched,
        // although the node objects are shared.
        List<StateNodeDefinitionC> nodes = new ArrayList<StateNodeDefinitionC>(stateNodeDefinitions);
        nodes.addAll(decisionNodeDefinitions);
        return nodes;
    }

    /** The state or decision of that name; null when there is none. */
    public StateNodeDefinitionC getNode(String name) {
        // The first match wins, so a state hides a decision of the same name; a node with a null
        // name makes equals throw NullPointerException.
        for (StateNodeDefinitionC node : getNodes()) {
            if (node.getName().equals(name)) {
                return node;
            }
        }
        return null;
    }

    /** The events some state accepts. */
    public Set<String> getDefinedEvent() {
        // LinkedHashSet keeps first-seen order and drops duplicates: states A with go and stop,
        // and B with stop and end, give go, stop, end.
        Set<String> events = new LinkedHashSet<String>();
        for (StateNodeDefinitionC state : stateNodeDefinitions) {
            events.addAll(getDefinedEvent(state.getName()));
        }
        return events;
    }

    /** The events the state accepts; none for an unknown state. */
    public Set<String> getDefinedEvent(String stateName) {
        Set<String> events = new LinkedHashSet<String>();
        StateNodeDefinitionC state = getNode(stateName);
        // A node with an attribute is a decision and takes no events, so it yields an empty set
        // even when found by name.
        if (state != null && state.getAttribute() == null) {
            for (TransitionDefinitionC transition : state.getTransitions()) {
                events.add(transition.getEvent());
            }
        }
        return events;
    }
}
