package com.bt.platform.services;

import java.util.Map;

/**
 * A unit of work: run once at startup (with no parameters) or by the scheduler with the task's
 * parameters.
 */
public interface Task {

    public void execute(Map parameters) throws Exception;
}
