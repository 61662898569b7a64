package com.bt.platform.services.scheduler;

import com.bt.platform.services.Task;
import com.bt.platform.services.scheduler.config.SchedulerConfig;
import com.bt.platform.services.scheduler.config.TaskConfig;
import com.bt.platform.services.scheduler.recurrence.Recurrence;

import java.util.Map;

/**
 * Schedules the tasks of a scheduler configuration. As a startup task it starts the persistent
 * scheduler, so that the tasks stored in the database run again.
 */
public class SchedulerServiceManager implements Task {

    public void execute(Map parameters) {
        SchedulerServiceFactory.getPersistentNonXASchedulerInstance();
    }

    /** Each task's recurrence is named after the task unless it has a name of its own. */
    public static void scheduleTaskFromConfig(SchedulerConfig config) {
        SchedulerService service = SchedulerServiceFactory.getSchedulerInstance(config.isPersistent());
        for (TaskConfig task : config.getTasks()) {
            Recurrence recurrence = task.getRecurrence();
            if (recurrence.getName() == null) {
                recurrence.setName(task.getName());
                recurrence.setGroup(task.getGroup());
            }
            try {
                service.scheduleTask(task, recurrence);
            } catch (InvalidRecurrenceException e) {
                throw new IllegalArgumentException(e.getMessage(), e);
            }
        }
    }
}
