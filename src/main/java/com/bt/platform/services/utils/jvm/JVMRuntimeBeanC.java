/*
 * Takes one snapshot of the JVM: the time, uptime and heap and non-heap usage are read as the
 * fields initialize, then the constructor sums every collector's count and time and reads the
 * thread counts. The getters return these fixed figures, except architecture and OS name, which
 * are read on each call. A caller that wants current figures builds a new instance, as the health
 * task does on each run.
 */
package com.bt.platform.services.utils.jvm;

import java.lang.management.GarbageCollectorMXBean;
import java.lang.management.ManagementFactory;
import java.lang.management.MemoryUsage;
import java.lang.management.ThreadMXBean;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The figures of JVMRuntimeBean, read from java.lang.management when constructed.
 */
public class JVMRuntimeBeanC implements JVMRuntimeBean {

    private final Date snapshotTime = new Date();
    private final long upTime = ManagementFactory.getRuntimeMXBean().getUptime();
    /**
     * MemoryUsage holds the values of this moment and does not change afterwards.
     */
    private final MemoryUsage heap = ManagementFactory.getMemoryMXBean().getHeapMemoryUsage();
    private final MemoryUsage nonHeap = ManagementFactory.getMemoryMXBean().getNonHeapMemoryUsage();
    private long gcCount;
    private long gcTime;
    private final int threadCount;
    private final int daemonThreadCount;
    private final int peakThreadCount;

    public JVMRuntimeBeanC() {
        for (GarbageCollectorMXBean gc : ManagementFactory.getGarbageCollectorMXBeans()) {
            // A collector reports -1 when its figure is undefined, and Math.max keeps that from
            // lowering the sum.
            gcCount += Math.max(0, gc.getCollectionCount());
            gcTime += Math.max(0, gc.getCollectionTime());
        }
        ThreadMXBean threads = ManagementFactory.getThreadMXBean();
        threadCount = threads.getThreadCount();
        daemonThreadCount = threads.getDaemonThreadCount();
        peakThreadCount = threads.getPeakThreadCount();
    }

    public String getSnapshotTimeStr() {
        // A new SimpleDateFormat is made on each call because one instance is not thread-safe. It
        // uses the default time zone.
        return new SimpleDateFormat("dd-MM-yyyy HH:mm:ss").format(snapshotTime);
    }

    public String getServerUpTimeStr() {
        long s = upTime / 1000;
        // For 93,784,000 ms uptime, s is 93784, which gives "1d 02h 03m 04s".
        return String.format("%dd %02dh %02dm %02ds", s / 86400, s / 3600 % 24, s / 60 % 60, s % 60);
    }

    public String getSystemArch() {
        return ManagementFactory.getOperatingSystemMXBean().getArch();
    }

    public String getOSName() {
        return ManagementFactory.getOperatingSystemMXBean().getName();
    }

    public long getHeapSizeMax() {
        // -1 when the maximum is undefined.
        return heap.getMax();
    }

    public long getHeapSizeInitial() {
        return heap.getInit();
    }

    public long getHeapSizeUsed() {
        return heap.getUsed();
    }

    public long getHeapSizeCommitted() {
        return heap.getCommitted();
    }

    public long getNonHeapSizeMax() {
        return nonHeap.getMax();
    }

    public long getNonHeapSizeInitial() {
        return nonHeap.getInit();
    }

    public long getNonHeapSizeUsed() {
        return nonHeap.getUsed();
    }

    public long getNonHeapSizeCommitted() {
        return nonHeap.getCommitted();
    }

    public long getGCCount() {
        return gcCount;
    }

    public long getGCTime() {
        return gcTime;
    }

    public double getGCFrequency() {
        // The average since start: 30 collections over 600000 ms give 3.0 per minute. The 60000.0
        // forces double arithmetic, and zero uptime gives 0.
        return upTime > 0 ? gcCount * 60000.0 / upTime : 0;
    }

    public int getThreadCount() {
        return threadCount;
    }

    public int getDaemonThreadCount() {
        return daemonThreadCount;
    }

    public int getPeakThreadCount() {
        return peakThreadCount;
    }
}
