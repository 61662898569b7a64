package com.bt.platform.services.scheduler.config;

import java.util.ArrayList;
import java.util.List;

/**
 * Tasks to schedule, each with its recurrence, on the persistent scheduler or the other one.
 */
public class SchedulerConfig {

    private boolean persistent;

    private List<TaskConfig> tasks = new ArrayList<TaskConfig>();

    public boolean isPersistent() {
        return persistent;
    }

    public void setPersistent(boolean persistent) {
        this.persistent = persistent;
    }

    public List<TaskConfig> getTasks() {
        return tasks;
    }

    public void setTasks(List<TaskConfig> tasks) {
        this.tasks = tasks;
    }
}
