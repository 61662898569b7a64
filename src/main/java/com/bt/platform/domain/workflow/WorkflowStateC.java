package com.bt.platform.domain.workflow;

/**
 * The workflow status of a piece of work, such as an event the process engine has run.
 */
public class WorkflowStateC {

    public static final String PROCESSED = "PROCESSED";

    public static final String FAILED = "FAILED";

    private String status;

    public WorkflowStateC() {
    }

    public WorkflowStateC(String status) {
        this.status = status;
    }

    public String getStatus() {
        return status;
    }
}
