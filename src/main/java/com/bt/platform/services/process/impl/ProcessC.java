/*
 * A process instance held in memory. The name, id and start date are fixed. The current state and
 * the alive flag change only through package-private methods, and the model map is live, so
 * transition actions change it directly.
 */
package com.bt.platform.services.process.impl;

import com.bt.platform.services.process.Process;

import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A process instance as the engine runs it; for a long-running process it is rebuilt from the
 * stored instance for each event.
 */
public class ProcessC implements Process {

    private final String processName;

    private final String processInstanceId;

    private String currentState;

    private final Calendar startDate;

    /**
     * Starts alive; end() only sets the flag to false, and nothing here sets it back.
     */
    private boolean alive = true;

    private final Map<String, Object> model = new LinkedHashMap<String, Object>();

    public ProcessC(String processName, String processInstanceId, String currentState, Calendar startDate) {
        this.processName = processName;
        this.processInstanceId = processInstanceId;
        this.currentState = currentState;
        this.startDate = startDate;
    }

    public String getProcessName() {
        return processName;
    }

    public String getProcessInstanceId() {
        return processInstanceId;
    }

    public String getCurrentState() {
        return currentState;
    }

    void setCurrentState(String currentState) {
        this.currentState = currentState;
    }

    public Calendar getStartDate() {
        return startDate;
    }

    public boolean isAlive() {
        return alive;
    }

    void end() {
        alive = false;
    }

    public Map<String, Object> getModel() {
        // Returns the live map: ExecuteRulesTransitionAction calls putAll on it to store what the
        // rules set.
        return model;
    }
}
