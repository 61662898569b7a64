/*
 * Read-only view of a stored process instance: its identity, whether it is alive, its milestone,
 * its recorded transitions and its model entries.
 */
package com.bt.platform.services.process;

import java.util.Set;

/**
 * A stored (long-running) process instance.
 */
public interface ProcessRuntime {

    public Long getObjectId();

    public String getProcessName();

    public String getProcessInstanceId();

    public boolean isAlive();

    public MilestoneRuntime getMilestone();

    public Set<StateTransitionRuntime> getStateTransitions();

    public Set<ModelEntry> getModelEntries();
}
