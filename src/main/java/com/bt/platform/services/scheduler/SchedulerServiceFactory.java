package com.bt.platform.services.scheduler;

import java.util.Properties;

import org.quartz.impl.StdSchedulerFactory;

/**
 * The platform's schedulers, started on first use. The non-persistent one keeps its tasks in
 * memory (a Quartz RAM job store).
 */
public final class SchedulerServiceFactory {

    private static SchedulerService nonPersistentScheduler;

    private SchedulerServiceFactory() {
    }

    public static synchronized SchedulerService getSchedulerInstance(boolean persistent) {
        if (persistent) {
            throw new UnsupportedOperationException("No persistent scheduler is configured");
        }
        if (nonPersistentScheduler == null) {
            Properties properties = new Properties();
            properties.setProperty("org.quartz.scheduler.instanceName", "PlatformScheduler");
            properties.setProperty("org.quartz.scheduler.skipUpdateCheck", "true");
            properties.setProperty("org.quartz.threadPool.threadCount", "5");
            properties.setProperty("org.quartz.threadPool.makeThreadsDaemons", "true");
            properties.setProperty("org.quartz.jobStore.class", "org.quartz.simpl.RAMJobStore");
            try {
                nonPersistentScheduler = new SchedulerService(new StdSchedulerFactory(properties).getScheduler());
            } catch (Exception e) {
                throw new IllegalStateException("Unable to start the scheduler", e);
            }
        }
        return nonPersistentScheduler;
    }
}
