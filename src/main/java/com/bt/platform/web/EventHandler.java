/*
 * Contract for code that acts on one WorkflowMessage, failing with EventHandlerException.
 */
package com.bt.platform.web;

import com.bt.platform.domain.workflow.WorkflowMessage;

public interface EventHandler {
    public void handleEvent(WorkflowMessage msg) throws EventHandlerException;

}
