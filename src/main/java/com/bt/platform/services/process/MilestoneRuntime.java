package com.bt.platform.services.process;

import java.util.Calendar;

/**
 * When something began and ended; the end is null while it goes on.
 */
public interface MilestoneRuntime {

    public Calendar getStartDate();

    public Calendar getEndDate();
}
