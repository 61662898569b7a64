package com.bt.platform.services.scheduler.recurrence;

import com.bt.platform.services.scheduler.InvalidRecurrenceException;

import java.io.Serializable;
import java.util.Date;

import org.quartz.ScheduleBuilder;

/**
 * When a task runs: from its start time (now when none), on the schedule of the subclass.
 */
public abstract class Recurrence implements Serializable {

    private String name;

    private String group;

    private Date startTime;

    protected Recurrence(String name, String group) {
        this.name = name;
        this.group = group;
    }

    public String getName() {
        return name;
    }

    public String getGroup() {
        return group;
    }

    public Date getStartTime() {
        return startTime;
    }

    public void setStartTime(Date startTime) {
        this.startTime = startTime;
    }

    public abstract ScheduleBuilder getScheduleBuilder() throws InvalidRecurrenceException;
}
