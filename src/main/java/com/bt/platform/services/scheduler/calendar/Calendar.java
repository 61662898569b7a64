package com.bt.platform.services.scheduler.calendar;

import java.util.TimeZone;

import org.quartz.impl.calendar.BaseCalendar;

/**
 * A named scheduler calendar: the times it excludes are left out of the schedules of the tasks
 * whose recurrence names it. Subclasses are built by class name with (name, timezone, params).
 */
public abstract class Calendar extends BaseCalendar {

    private final String name;

    protected Calendar(String name, String timezone) {
        this.name = name;
        if (timezone != null && !timezone.trim().isEmpty()) {
            setTimeZone(TimeZone.getTimeZone(timezone.trim()));
        }
    }

    public String getName() {
        return name;
    }
}
