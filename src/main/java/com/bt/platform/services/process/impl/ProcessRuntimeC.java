/*
 * A persistent process instance for long-running processes. The engine builds a working ProcessC
 * from it before an event with toProcess, and writes the event's outcome back with update. The
 * current state is not stored directly: it is the target of the last transition, or the start
 * state when there is none.
 */
package com.bt.platform.services.process.impl;

import com.bt.platform.services.process.MilestoneRuntime;
import com.bt.platform.services.process.ModelEntry;
import com.bt.platform.services.process.ProcessRuntime;
import com.bt.platform.services.process.StateTransitionRuntime;
import com.bt.platform.services.process.config.ProcessDefinition;

import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A stored process instance (table PROCESS): status "1" while alive, "0" once ended; its current
 * transition is the last one taken (none while it is at its start state).
 */
public class ProcessRuntimeC implements ProcessRuntime {

    private Long objectId;

    private String processName;

    private String processInstanceId;

    /**
     * "1" while the instance is alive, "0" once it has ended; isAlive checks only for "1".
     */
    private String status;

    /**
     * Holds the start date; the end date stays null until update sees the instance end.
     */
    private MilestoneRuntimeC milestone;

    private Long parentProcess;

    /**
     * Source of the current state in toProcess; update sets it.
     */
    private StateTransitionRuntimeC lastStateTransition;

    private Set<StateTransitionRuntime> stateTransitions = new HashSet<StateTransitionRuntime>();

    private Set<ModelEntry> modelEntries = new HashSet<ModelEntry>();

    /**
     * Hibernate needs a no-argument constructor to build the rows it reads.
     */
    public ProcessRuntimeC() {
    }

    ProcessRuntimeC(ProcessC process) {
        processName = process.getProcessName();
        processInstanceId = process.getProcessInstanceId();
        status = "1";
        // A new instance is alive, and its milestone starts at the process start date with no end.
        milestone = new MilestoneRuntimeC(process.getStartDate(), null);
    }

    public Long getObjectId() {
        return objectId;
    }

    public String getProcessName() {
        return processName;
    }

    public String getProcessInstanceId() {
        return processInstanceId;
    }

    public boolean isAlive() {
        return "1".equals(status);
    }

    public MilestoneRuntime getMilestone() {
        return milestone;
    }

    public Set<StateTransitionRuntime> getStateTransitions() {
        return stateTransitions;
    }

    public Set<ModelEntry> getModelEntries() {
        return modelEntries;
    }

    /** The instance to run the next event on. */
    ProcessC toProcess(ProcessDefinition definition) {
        // When no transition has been stored yet, the instance is at the definition's start state.
        ProcessC process = new ProcessC(processName, processInstanceId,
                lastStateTransition == null ? definition.getStartState() : lastStateTransition.getToState(), milestone.getStartDate());
        // The model is rebuilt from the stored entries, so actions see the values of earlier
        // events.
        for (ModelEntry entry : modelEntries) {
            process.getModel().put(entry.getModelName(), entry.getModelValue());
        }
        if (!isAlive()) {
            // An ended instance comes back ended, so the engine can tell it has ended.
            process.end();
        }
        return process;
    }

    /** Records the transitions taken and the instance's model and status after the event. */
    void update(ProcessC process, List<StateTransitionRuntimeC> transitions) {
        // The list is in path order, so the last transition, whose target is the resting state,
        // becomes the current one.
        for (StateTransitionRuntimeC transition : transitions) {
            stateTransitions.add(transition);
            lastStateTransition = transition;
        }
        // Entries are rebuilt from the whole model, so a key that is no longer in the model is
        // dropped.
        modelEntries.clear();
        for (Map.Entry<String, Object> entry : process.getModel().entrySet()) {
            modelEntries.add(new ModelEntryC(entry.getKey(), entry.getValue()));
        }
        if (!process.isAlive()) {
            status = "0";
            // The start date is kept and the end is set to now.
            milestone = new MilestoneRuntimeC(milestone.getStartDate(), Calendar.getInstance());
        }
    }
}
