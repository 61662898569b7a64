package com.bt.platform.services.utils.jvm;

import java.lang.management.ManagementFactory;
import java.lang.management.ThreadInfo;
import java.lang.management.ThreadMXBean;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The JVM's live threads, with their stacks up to the given depth when one is given.
 */
public class JVMThreadDetails {

    private final List<ThreadInfo> threads;

    private final boolean withStacks;

    public JVMThreadDetails() {
        this(0, false);
    }

    public JVMThreadDetails(int maxStackDepth) {
        this(maxStackDepth, true);
    }

    private JVMThreadDetails(int maxStackDepth, boolean withStacks) {
        ThreadMXBean mx = ManagementFactory.getThreadMXBean();
        this.threads = Arrays.asList(mx.getThreadInfo(mx.getAllThreadIds(), maxStackDepth));
        this.withStacks = withStacks;
    }

    public int getThreadCount() {
        return threads.size();
    }

    /** Live threads; a thread that ended while the details were read is left out. */
    public List<ThreadInfo> getThreads() {
        List<ThreadInfo> live = new ArrayList<ThreadInfo>();
        for (ThreadInfo thread : threads) {
            if (thread != null) {
                live.add(thread);
            }
        }
        return live;
    }

    public boolean isWithStacks() {
        return withStacks;
    }
}
