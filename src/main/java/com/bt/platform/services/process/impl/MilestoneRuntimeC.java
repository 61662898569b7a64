/*
 * Holds a start and an end date. The two-argument constructor takes them as given, without
 * checking their order, and the no-argument one leaves both null.
 */
package com.bt.platform.services.process.impl;

import com.bt.platform.services.process.MilestoneRuntime;

import java.util.Calendar;

public class MilestoneRuntimeC implements MilestoneRuntime {

    private Calendar startDate;

    private Calendar endDate;

    public MilestoneRuntimeC() {
    }

    public MilestoneRuntimeC(Calendar startDate, Calendar endDate) {
        this.startDate = startDate;
        this.endDate = endDate;
    }

    public Calendar getStartDate() {
        return startDate;
    }

    public Calendar getEndDate() {
        return endDate;
    }
}
