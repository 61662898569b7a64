package com.bt.platform.services.utils.jvm;

/**
 * A snapshot of the JVM's memory, garbage collection and thread figures. Sizes are in bytes,
 * times in milliseconds.
 */
public interface JVMRuntimeBean {

    public String getSnapshotTimeStr();

    public String getServerUpTimeStr();

    public String getSystemArch();

    public String getOSName();

    public long getHeapSizeMax();

    public long getHeapSizeInitial();

    public long getHeapSizeUsed();

    public long getHeapSizeCommitted();

    public long getNonHeapSizeMax();

    public long getNonHeapSizeInitial();

    public long getNonHeapSizeUsed();

    public long getNonHeapSizeCommitted();

    public long getGCCount();

    public long getGCTime();

    /** Collections per minute since the JVM started. */
    public double getGCFrequency();

    public int getThreadCount();

    public int getDaemonThreadCount();

    public int getPeakThreadCount();
}
