/*
 * Holds what is needed to schedule and run one task. It is Serializable because SchedulerService
 * puts it in the Quartz job data map, which the persistent JDBC store serializes into the
 * database. Its parameters reach the Task on every run, so for the persistent scheduler each value
 * must be serializable too.
 */
package com.bt.platform.services.scheduler.config;

import com.bt.platform.services.scheduler.recurrence.Recurrence;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * A scheduled task: its name and group, the Task class to run, the parameters it is given and
 * its recurrence.
 */
public class TaskConfig implements Serializable {

    private String name;

    private String group;

    private String className;

    /**
     * Starts empty and mutable so addParameter works without setParameters; after setParameters,
     * addParameter writes into the caller's map.
     */
    private Map<String, Object> parameters = new HashMap<String, Object>();

    private Recurrence recurrence;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getGroup() {
        return group;
    }

    public void setGroup(String group) {
        this.group = group;
    }

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public Map<String, Object> getParameters() {
        return parameters;
    }

    public void setParameters(Map<String, Object> parameters) {
        this.parameters = parameters;
    }

    public void addParameter(String name, Object value) {
        parameters.put(name, value);
    }

    public Recurrence getRecurrence() {
        return recurrence;
    }

    /**
     * Set by SchedulerService.scheduleTask just before the config is stored.
     */
    public void setRecurrence(Recurrence recurrence) {
        this.recurrence = recurrence;
    }
}
