/*
 * Owns the one daemon timer that runs JVMHealthMonitoringTask. Every method is synchronized on the
 * class, so concurrent starts cannot schedule two timers.
 */
package com.bt.platform.services.utils.jvm;

import com.bt.platform.services.Task;

import java.util.Map;
import java.util.Timer;

/**
 * Starts and stops the periodic JVM health check. As a startup task it starts the check.
 */
public class JVMMonitoringTaskInitializer implements Task {

    private static Timer timer;

    public void execute(Map parameters) {
        startMonitoring();
    }

    public static synchronized void startMonitoring() {
        if (timer == null) {
            timer = new Timer("JVMHealthMonitor", true);
            // The first run starts at once. A stop followed by a start makes a new task and picks
            // up a changed interval.
            timer.schedule(new JVMHealthMonitoringTask(), 0, JVMHealthMonitoringTask.getInterval());
        }
    }

    public static synchronized void stopMonitoring() {
        if (timer != null) {
            // A cancelled Timer cannot be reused, so the field is cleared for the next start to
            // create one.
            timer.cancel();
            timer = null;
        }
    }

    public static synchronized boolean isHealthMonitorRunning() {
        return timer != null;
    }
}
