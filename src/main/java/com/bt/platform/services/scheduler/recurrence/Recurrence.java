package com.bt.platform.services.scheduler.recurrence;

import com.bt.platform.services.scheduler.InvalidRecurrenceException;

import java.io.Serializable;
import java.util.Date;

import org.quartz.ScheduleBuilder;

/**
 * When a task runs: from its start time (now when none), on the schedule of the subclass, leaving
 * out the times that the named scheduler calendar excludes (when one is named).
 */
public abstract class Recurrence implements Serializable {

    private String name;

    private String group;

    private Date startTime;

    private String calendarName;

    protected Recurrence() {
    }

    protected Recurrence(String name, String group) {
        this.name = name;
        this.group = group;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getGroup() {
        return group;
    }

    public void setGroup(String group) {
        this.group = group;
    }

    public Date getStartTime() {
        return startTime;
    }

    public void setStartTime(Date startTime) {
        this.startTime = startTime;
    }

    public String getCalendarName() {
        return calendarName;
    }

    public void setCalendarName(String calendarName) {
        this.calendarName = calendarName;
    }

    public abstract ScheduleBuilder getScheduleBuilder() throws InvalidRecurrenceException;
}
