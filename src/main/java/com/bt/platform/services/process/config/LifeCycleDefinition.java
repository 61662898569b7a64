package com.bt.platform.services.process.config;

/**
 * The life cycle of a process's instances: long-running instances are stored in the database,
 * the others live in memory.
 */
public class LifeCycleDefinition {

    private boolean longRunning;

    public boolean isLongRunning() {
        return longRunning;
    }

    public void setLongRunning(boolean longRunning) {
        this.longRunning = longRunning;
    }
}
