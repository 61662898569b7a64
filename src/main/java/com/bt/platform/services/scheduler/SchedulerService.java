package com.bt.platform.services.scheduler;

import com.bt.platform.services.Task;
import com.bt.platform.services.scheduler.config.TaskConfig;
import com.bt.platform.services.scheduler.recurrence.Recurrence;

import java.util.Date;

import org.quartz.Job;
import org.quartz.JobBuilder;
import org.quartz.JobDetail;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.quartz.Scheduler;
import org.quartz.SchedulerException;
import org.quartz.TriggerBuilder;

/**
 * A Quartz scheduler running platform tasks: each task is a Task class, run with the task's
 * parameters whenever its recurrence fires.
 */
public class SchedulerService {

    private static final String TASK_CONFIG = "TaskConfig";

    private final Scheduler scheduler;

    SchedulerService(Scheduler scheduler) throws SchedulerException {
        this.scheduler = scheduler;
        scheduler.start();
    }

    public void scheduleTask(TaskConfig taskConfig, Recurrence recurrence) throws InvalidRecurrenceException {
        JobDetail job = JobBuilder.newJob(TaskJob.class).withIdentity(taskConfig.getName(), taskConfig.getGroup()).build();
        job.getJobDataMap().put(TASK_CONFIG, taskConfig);
        try {
            scheduler.scheduleJob(job, TriggerBuilder.newTrigger().withIdentity(recurrence.getName(), recurrence.getGroup())
                    .startAt(recurrence.getStartTime() != null ? recurrence.getStartTime() : new Date())
                    .withSchedule(recurrence.getScheduleBuilder()).build());
        } catch (SchedulerException e) {
            throw new InvalidRecurrenceException(e, "Unable to schedule task " + taskConfig.getName() + ": " + e.getMessage());
        }
    }

    /** Runs the Task class of the task's config with its parameters. */
    public static class TaskJob implements Job {

        public void execute(JobExecutionContext context) throws JobExecutionException {
            TaskConfig taskConfig = (TaskConfig) context.getMergedJobDataMap().get(TASK_CONFIG);
            try {
                ((Task) Class.forName(taskConfig.getClassName()).newInstance()).execute(taskConfig.getParameters());
            } catch (Exception e) {
                throw new JobExecutionException(e);
            }
        }
    }
}
