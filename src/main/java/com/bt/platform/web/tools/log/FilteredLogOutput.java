package com.bt.platform.web.tools.log;

import com.bt.platform.web.tools.log.models.ProcessState;

import java.util.Iterator;
import java.util.LinkedList;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * The Class FilteredLogOutput.
 */
@XmlRootElement
public class FilteredLogOutput {

    /** The process name. */
    private String                          processName;

    /** The process instance id. */
    private String                          processInstanceId;

    /** The last time stamp msecs. */
    private long                            lastTimeStampMsecs;

    /** The process state list. */
    @XmlElement
    private LinkedList<ProcessState>        processStateList;

    /**
     * Instantiates a new filtered log output.
     */
    public FilteredLogOutput() {
    }

    /**
     * Instantiates a new filtered log output.
     *
     * @param processNameStr
     *            the process name str
     * @param processInstanceIdstr
     *            the process instance idstr
     */
    public FilteredLogOutput(final String processNameStr, final String processInstanceIdstr) {
        // Only this constructor creates processStateList. After the no-arg constructor the list is
        // null, so getLastState, addProcessState, addProcessStateList and clear throw
        // NullPointerException until the list is filled.
        this.processName = processNameStr;
        this.processInstanceId = processInstanceIdstr;
        this.processStateList = new LinkedList<ProcessState>();
    }

    /**
     * Gets the last state.
     *
     * @param processStateType
     *            the process state type
     * @return the last state
     */
    public ProcessState getLastState(String processStateType) {
        // Walks the whole list and overwrites the match each time, so the result is the most
        // recently added state of that type. It is null when the list is empty or nothing matches.
        // A stored state with a null type throws NullPointerException here, while a null
        // processStateType simply matches nothing.
        Iterator<ProcessState> itr = processStateList.iterator();
         ProcessState procState=null;
        while(itr.hasNext()){
            final ProcessState state = itr.next();
              if(state.getProcessStateType().equals(processStateType) ){
                procState=state;
             }
        }
        return procState;
    }

    /**
     * Adds the process state.
     *
     * @param nodeName
     *            the node name
     * @param startTime
     *            the start time
     * @param stateType
     *            the state type
     */
    public void addProcessState(final String nodeName, final long startTime, final String stateType) {
        final ProcessState node = new ProcessState();
        node.setProcessStateName(nodeName);
        node.setTimeStartedSystemTimeMillisecs(startTime);
        node.setProcessStateType(stateType);
        // Appending at the tail keeps the list in arrival order, which getLastState depends on for
        // "last".
        processStateList.addLast(node);
    }

    /**
     * Gets the process state list.
     *
     * @return the process state list
     */
    public LinkedList<ProcessState> getProcessStateList() {
        // Returns the live list, so changes made by the caller show up in this object.
        return processStateList;
    }

    /**
     * Adds the process state list.
     *
     * @param list
     *            the list
     * @return the linked list
     */
    public LinkedList<ProcessState> addProcessStateList(final LinkedList<ProcessState> list) {
        // Elements go after the existing ones, and the same list object is returned rather than a
        // copy. A null argument throws NullPointerException.
        processStateList.addAll(list);
        return processStateList;
    }

    /**
     * Gets the process name.
     *
     * @return the process name
     */
    public String getProcessName() {
        return processName;
    }

    /**
     * Sets the process name.
     *
     * @param processName
     *            the new process name
     */
    public void setProcessName(final String processName) {
        this.processName = processName;
    }

    /**
     * Gets the process instance id.
     *
     * @return the process instance id
     */
    public String getProcessInstanceId() {
        return processInstanceId;
    }

    /**
     * Sets the process instance id.
     *
     * @param processInstanceId
     *            the new process instance id
     */
    public void setProcessInstanceId(final String processInstanceId) {
        this.processInstanceId = processInstanceId;
    }

    /**
     * Gets the last time stamp msecs.
     *
     * @return the last time stamp msecs
     */
    public long getLastTimeStampMsecs() {
        // Zero until set, because no constructor assigns it.
        return lastTimeStampMsecs;
    }

    /**
     * Sets the last time stamp msecs.
     *
     * @param lastTimeStampMsecs
     *            the new last time stamp msecs
     */
    public void setLastTimeStampMsecs(final long lastTimeStampMsecs) {
        this.lastTimeStampMsecs = lastTimeStampMsecs;
    }

    /**
     * Clear.
     */
    public void clear() {
        // Only the states are dropped; processName, processInstanceId and lastTimeStampMsecs keep
        // their values.
        processStateList.clear();
    }

    /*
     * (non-Javadoc)
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {
        return "FilteredLogOutput [processName=" + processName + ", processInstanceId=" + processInstanceId
                + ", lastTimeStampMsecs=" + lastTimeStampMsecs + ", processStateList=" + processStateList + "]";
    }

}
