package com.bt.platform.services.process.actions;

import com.bt.platform.services.process.Process;
import com.bt.platform.services.process.event.Event;

/**
 * Work done while a process instance takes a transition. A failure fails the event, and the
 * instance stays where it was.
 */
public interface TransitionAction {

    public void execute(Event event, Process process, String parameter) throws Exception;
}
