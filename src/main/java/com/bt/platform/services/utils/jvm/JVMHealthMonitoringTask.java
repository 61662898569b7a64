/*
 * Runs on the monitor timer. Each run takes a fresh JVMRuntimeBeanC snapshot and compares heap
 * use, average collection time, collection rate and thread count with limits from
 * config/JVMHealthMonitor.properties. The results are static volatile flags, so the console reads
 * the latest run from any thread, and each flag stays true until the first run.
 */
package com.bt.platform.services.utils.jvm;

import com.bt.platform.utils.config.AbstractPropertyDescriptorMBean;

import java.util.TimerTask;

/**
 * Checks the JVM's figures against the limits in config/JVMHealthMonitor.properties each time it
 * runs, and keeps the results for the console.
 */
public class JVMHealthMonitoringTask extends TimerTask {

    private static final AbstractPropertyDescriptorMBean settings =
            new AbstractPropertyDescriptorMBean("config.JVMHealthMonitor", "platform.jvm.JVMHealthMonitor") {
            };

    private static volatile boolean heapUsageOK = true;
    private static volatile boolean gcAvgTimeOK = true;
    private static volatile boolean gcFreqOK = true;
    private static volatile boolean threadCntOK = true;

    /**
     * Read only when the initializer schedules the task, so a changed interval takes effect on the
     * next start.
     */
    static long getInterval() {
        return limit("monitor.interval.ms", 60000);
    }

    private static long limit(String key, long defaultValue) {
        // Limits are read again on every run, so changed settings apply at the next run. Values
        // are trimmed and must parse as a long.
        return Long.parseLong(settings.getProperty(key, String.valueOf(defaultValue)).trim());
    }

    public void run() {
        JVMRuntimeBean jvm = new JVMRuntimeBeanC();
        // getMax is -1 when the heap has no defined maximum, and then the committed size is used
        // instead.
        long maxHeap = jvm.getHeapSizeMax() > 0 ? jvm.getHeapSizeMax() : jvm.getHeapSizeCommitted();
        // The check multiplies instead of dividing, so no fraction is lost. For 900 MB used of
        // 1000 MB at the limit 90, 90000 <= 90000 passes.
        heapUsageOK = jvm.getHeapSizeUsed() * 100 <= maxHeap * limit("heap.usage.max.percent", 90);
        // A count of 0 short-circuits, which avoids dividing by zero. The division is integer
        // division: 2500 ms over 3 collections gives 833.
        gcAvgTimeOK = jvm.getGCCount() == 0 || jvm.getGCTime() / jvm.getGCCount() <= limit("gc.avgtime.max.ms", 1000);
        gcFreqOK = jvm.getGCFrequency() <= limit("gc.frequency.max.per.minute", 120);
        threadCntOK = jvm.getThreadCount() <= limit("thread.count.max", 1000);
    }

    public static boolean isHeapUsageOK() {
        return heapUsageOK;
    }

    public static boolean isGcAvgTimeOK() {
        return gcAvgTimeOK;
    }

    public static boolean isGcFreqOK() {
        return gcFreqOK;
    }

    public static boolean isThreadCntOK() {
        return threadCntOK;
    }
}
