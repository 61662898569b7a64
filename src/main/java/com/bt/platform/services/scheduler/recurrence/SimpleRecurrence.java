package com.bt.platform.services.scheduler.recurrence;

import org.quartz.ScheduleBuilder;
import org.quartz.SimpleScheduleBuilder;

/**
 * Runs repeatCount more times (-1: for ever), repeatInterval milliseconds apart.
 */
public class SimpleRecurrence extends Recurrence {

    private int repeatCount;

    private long repeatInterval;

    public SimpleRecurrence(String name, String group, int repeatCount, long repeatInterval) {
        super(name, group);
        this.repeatCount = repeatCount;
        this.repeatInterval = repeatInterval;
    }

    public ScheduleBuilder getScheduleBuilder() {
        return SimpleScheduleBuilder.simpleSchedule().withRepeatCount(repeatCount).withIntervalInMilliseconds(repeatInterval);
    }
}
