package com.bt.platform.services.scheduler.recurrence;

import com.bt.platform.services.scheduler.InvalidRecurrenceException;

import java.text.ParseException;

import org.quartz.CronExpression;
import org.quartz.CronScheduleBuilder;
import org.quartz.ScheduleBuilder;

/**
 * Runs when the cron expression fires: Quartz's (seconds first), or five fields starting with the
 * minutes (as the console's default "0 * * * ?", every hour), which run at second 0.
 */
public class CronRecurrence extends Recurrence {

    private String cronExpression;

    public CronRecurrence() {
    }

    public CronRecurrence(String name, String group, String cronExpression) {
        super(name, group);
        this.cronExpression = cronExpression;
    }

    public String getCronExpression() {
        return cronExpression;
    }

    public void setCronExpression(String cronExpression) {
        this.cronExpression = cronExpression;
    }

    public ScheduleBuilder getScheduleBuilder() throws InvalidRecurrenceException {
        String expression = cronExpression.trim().split("\\s+").length == 5 ? "0 " + cronExpression : cronExpression;
        try {
            return CronScheduleBuilder.cronSchedule(new CronExpression(expression));
        } catch (ParseException e) {
            throw new InvalidRecurrenceException(e, "Invalid cron expression " + cronExpression + ": " + e.getMessage());
        }
    }
}
