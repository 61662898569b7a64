/*
 * Plain mutable bean for one step of a process instance; each of its six fields has a getter and a
 * setter, and toString renders all six. It holds no logic of its own, so whatever reads the logs
 * decides which values go in.
 */
package com.bt.platform.web.tools.log.models;

/**
 * One step of a process instance read from the log: a state, a decision, a transition action, a
 * logged message, a child process or an exception, with the time of its log line.
 */
public class ProcessState {

    /**
     * Name and type are free text; nothing in this class limits processStateType to the step kinds
     * in the class comment.
     */
    private String processStateName;
    private String processStateType;
    /**
     * Zero until set; held as a long so a millisecond time value fits as it is.
     */
    private long timeStartedSystemTimeMillisecs;
    /**
     * The input and output event names may stay null, since nothing here requires them.
     */
    private String inputEventName;
    private String outputEventName;
    /**
     * Nothing here checks that this id agrees with any other field.
     */
    private String processId;

    public String getProcessStateName() {
        return processStateName;
    }

    public void setProcessStateName(String processStateName) {
        this.processStateName = processStateName;
    }

    public String getProcessStateType() {
        return processStateType;
    }

    public void setProcessStateType(String processStateType) {
        this.processStateType = processStateType;
    }

    public long getTimeStartedSystemTimeMillisecs() {
        return timeStartedSystemTimeMillisecs;
    }

    public void setTimeStartedSystemTimeMillisecs(long timeStartedSystemTimeMillisecs) {
        this.timeStartedSystemTimeMillisecs = timeStartedSystemTimeMillisecs;
    }

    public String getInputEventName() {
        return inputEventName;
    }

    public void setInputEventName(String inputEventName) {
        this.inputEventName = inputEventName;
    }

    public String getOutputEventName() {
        return outputEventName;
    }

    public void setOutputEventName(String outputEventName) {
        this.outputEventName = outputEventName;
    }

    public String getProcessId() {
        return processId;
    }

    public void setProcessId(String processId) {
        this.processId = processId;
    }

    @Override
    public String toString() {
        // Null fields print as "null", and the time prints as a raw number, not as a formatted
        // date.
        return "ProcessState [processStateName=" + processStateName + ", processStateType=" + processStateType
                + ", timeStartedSystemTimeMillisecs=" + timeStartedSystemTimeMillisecs + ", inputEventName="
                + inputEventName + ", outputEventName=" + outputEventName + ", processId=" + processId + "]";
    }
}
