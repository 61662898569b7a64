package com.bt.platform.services.scheduler.recurrence;

import com.bt.platform.services.scheduler.InvalidRecurrenceException;

import java.text.ParseException;

import org.quartz.CronExpression;
import org.quartz.CronScheduleBuilder;
import org.quartz.ScheduleBuilder;

/**
 * Runs when the Quartz cron expression fires.
 */
public class CronRecurrence extends Recurrence {

    private String cronExpression;

    public CronRecurrence(String name, String group, String cronExpression) {
        super(name, group);
        this.cronExpression = cronExpression;
    }

    public ScheduleBuilder getScheduleBuilder() throws InvalidRecurrenceException {
        try {
            return CronScheduleBuilder.cronSchedule(new CronExpression(cronExpression));
        } catch (ParseException e) {
            throw new InvalidRecurrenceException(e, "Invalid cron expression " + cronExpression + ": " + e.getMessage());
        }
    }
}
