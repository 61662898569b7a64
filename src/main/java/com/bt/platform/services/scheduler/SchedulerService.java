/*
 * Wraps a Quartz Scheduler so platform tasks can be scheduled, looked up, listed and cancelled,
 * and named calendars stored. scheduleTask puts the TaskConfig into the Quartz job's data map
 * under one key. When the trigger fires, TaskJob reads it back, builds the Task class by name and
 * runs it. Jobs are keyed by the task's name and group, and triggers by the recurrence's name and
 * group. Quartz's checked exceptions become IllegalStateException, except scheduling failures,
 * which become InvalidRecurrenceException.
 */
package com.bt.platform.services.scheduler;

import com.bt.platform.services.Task;
import com.bt.platform.services.persistence.hibernate.HibernateSessionManager;
import com.bt.platform.services.scheduler.calendar.Calendar;
import com.bt.platform.services.scheduler.config.TaskConfig;
import com.bt.platform.services.scheduler.recurrence.Recurrence;
import com.bt.platform.utils.logger.Logger;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.quartz.Job;
import org.quartz.JobBuilder;
import org.quartz.JobDetail;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.quartz.JobKey;
import org.quartz.Scheduler;
import org.quartz.SchedulerException;
import org.quartz.TriggerBuilder;
import org.quartz.impl.matchers.GroupMatcher;

/**
 * A Quartz scheduler running platform tasks: each task is a Task class, run with the task's
 * parameters whenever its recurrence fires. A null group is the default group.
 */
public class SchedulerService {

    /**
     * Key of the TaskConfig in each job's data map: scheduleTask writes it, and getScheduledTask
     * and TaskJob read it.
     */
    private static final String TASK_CONFIG = "TaskConfig";

    private final Scheduler scheduler;

    /**
     * Built by SchedulerServiceFactory in this package; starting here means jobs scheduled
     * afterwards fire with no further call.
     */
    SchedulerService(Scheduler scheduler) throws SchedulerException {
        this.scheduler = scheduler;
        scheduler.start();
    }

    public void scheduleTask(TaskConfig taskConfig, Recurrence recurrence) throws InvalidRecurrenceException {
        // The recurrence is set on the config before the config goes into the job data map, so
        // getScheduledTask returns it along with its recurrence.
        taskConfig.setRecurrence(recurrence);
        // Quartz rejects a second job under the same name and group until the first is deleted,
        // and that failure surfaces as InvalidRecurrenceException.
        JobDetail job = JobBuilder.newJob(TaskJob.class).withIdentity(taskConfig.getName(), taskConfig.getGroup()).build();
        job.getJobDataMap().put(TASK_CONFIG, taskConfig);
        try {
            // With no start time the trigger starts now, and a null calendar name leaves it
            // unmodified. An InvalidRecurrenceException from getScheduleBuilder passes straight
            // through, since only SchedulerException is caught.
            scheduler.scheduleJob(job, TriggerBuilder.newTrigger().withIdentity(recurrence.getName(), recurrence.getGroup())
                    .startAt(recurrence.getStartTime() != null ? recurrence.getStartTime() : new Date())
                    .modifiedByCalendar(recurrence.getCalendarName())
                    .withSchedule(recurrence.getScheduleBuilder()).build());
        } catch (SchedulerException e) {
            throw new InvalidRecurrenceException(e, "Unable to schedule task " + taskConfig.getName() + ": " + e.getMessage());
        }
    }

    public boolean isTaskScheduled(String name, String group) {
        try {
            return scheduler.checkExists(new JobKey(name, group));
        } catch (SchedulerException e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
    }

    public TaskConfig getScheduledTask(String name, String group) {
        try {
            // When no job has this key, getJobDetail returns null and this line throws
            // NullPointerException.
            return (TaskConfig) scheduler.getJobDetail(new JobKey(name, group)).getJobDataMap().get(TASK_CONFIG);
        } catch (SchedulerException e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
    }

    public void cancelTask(String name, String group) {
        try {
            // Deleting the job also removes its triggers; an unknown key makes deleteJob return
            // false, which is ignored.
            scheduler.deleteJob(new JobKey(name, group));
        } catch (SchedulerException e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
    }

    public List<String> getGroupNames() {
        try {
            return scheduler.getJobGroupNames();
        } catch (SchedulerException e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
    }

    public List<String> getTaskNames(String group) {
        List<String> names = new ArrayList<String>();
        try {
            // Only names are returned, and the same name can exist in other groups, so callers
            // pair each name with the group they asked for.
            for (JobKey key : scheduler.getJobKeys(GroupMatcher.jobGroupEquals(group))) {
                names.add(key.getName());
            }
        } catch (SchedulerException e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
        return names;
    }

    /** Stores the calendar under its name; updateTriggers moves the fire times of the tasks that use it. */
    public void addCalendar(Calendar calendar, boolean replace, boolean updateTriggers) {
        try {
            scheduler.addCalendar(calendar.getName(), calendar, replace, updateTriggers);
        } catch (SchedulerException e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
    }

    public Calendar getCalendar(String name) {
        try {
            // Returns null for an unknown name; the cast fails for a Quartz calendar that is not
            // one of this package's Calendar classes.
            return (Calendar) scheduler.getCalendar(name);
        } catch (SchedulerException e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
    }

    public List<Calendar> getCalendars() {
        List<Calendar> calendars = new ArrayList<Calendar>();
        try {
            // Each name is looked up again through getCalendar, one Quartz call per calendar.
            for (String name : scheduler.getCalendarNames()) {
                calendars.add(getCalendar(name));
            }
        } catch (SchedulerException e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
        return calendars;
    }

    /** Runs the Task class of the task's config with its parameters. */
    public static class TaskJob implements Job {

        private static final Logger logger = Logger.getLogger(TaskJob.class);

        public void execute(JobExecutionContext context) throws JobExecutionException {
            // Only the job's own data map holds the config; nothing is put in trigger data.
            TaskConfig taskConfig = (TaskConfig) context.getMergedJobDataMap().get(TASK_CONFIG);
            // A new instance is made by the no-argument constructor on every firing, so a Task
            // keeps no state from one run to the next.
            try {
                ((Task) Class.forName(taskConfig.getClassName()).newInstance()).execute(taskConfig.getParameters());
            } catch (Exception e) {
                logger.error("Task " + taskConfig.getName() + ":" + taskConfig.getGroup() + " failed", e);
                // Rethrowing marks the run as failed for Quartz, but the job and its trigger stay
                // scheduled for later firings.
                throw new JobExecutionException(e);
            } finally {
                // Runs after every firing, whether it failed or not, before the pool thread picks
                // up another job.
                HibernateSessionManager.closeAll();
            }
        }
    }
}
