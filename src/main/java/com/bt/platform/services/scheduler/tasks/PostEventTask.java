package com.bt.platform.services.scheduler.tasks;

import com.bt.platform.services.Task;
import com.bt.platform.services.process.event.Event;
import com.bt.platform.services.process.impl.ProcessExecutionEngine;

import java.util.Map;

/**
 * Runs the event in the parameter "Event" through the process engine.
 */
public class PostEventTask implements Task {

    public void execute(Map parameters) throws Exception {
        ProcessExecutionEngine.getInstance().run((Event) parameters.get("Event"));
    }
}
