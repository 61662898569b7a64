/*
 * Describes a fixed-interval schedule, turned into a Quartz SimpleScheduleBuilder when the task is
 * scheduled.
 */
package com.bt.platform.services.scheduler.recurrence;

import java.text.DateFormat;
import java.text.SimpleDateFormat;

import org.quartz.ScheduleBuilder;
import org.quartz.SimpleScheduleBuilder;

/**
 * Runs repeatCount more times (-1, the default: for ever), repeatInterval milliseconds apart.
 */
public class SimpleRecurrence extends Recurrence {

    /** The format of start times in the console's forms. */
    public static final DateFormat DATE_FORMAT = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");

    /**
     * A count of 3 means four runs in all, the first at the start time.
     */
    private int repeatCount = -1;

    /**
     * Zero by default; with any count but 0, Quartz rejects an interval under 1 ms when the
     * trigger is scheduled, which surfaces as InvalidRecurrenceException.
     */
    private long repeatInterval;

    public SimpleRecurrence() {
    }

    public SimpleRecurrence(String name, String group, int repeatCount, long repeatInterval) {
        super(name, group);
        this.repeatCount = repeatCount;
        this.repeatInterval = repeatInterval;
    }

    public int getRepeatCount() {
        return repeatCount;
    }

    public void setRepeatCount(int repeatCount) {
        this.repeatCount = repeatCount;
    }

    public long getRepeatInterval() {
        return repeatInterval;
    }

    public void setRepeatInterval(long repeatInterval) {
        this.repeatInterval = repeatInterval;
    }

    public ScheduleBuilder getScheduleBuilder() {
        // Example: count 2 with interval 60000 fires at the start time and again one and two
        // minutes later.
        return SimpleScheduleBuilder.simpleSchedule().withRepeatCount(repeatCount).withIntervalInMilliseconds(repeatInterval);
    }
}
