package com.bt.platform.services.process;

import java.util.Calendar;
import java.util.Map;

/**
 * A live process instance: where it is and the model its transition actions work on.
 */
public interface Process {

    public String getProcessName();

    public String getProcessInstanceId();

    public String getCurrentState();

    public Calendar getStartDate();

    public boolean isAlive();

    public Map<String, Object> getModel();
}
