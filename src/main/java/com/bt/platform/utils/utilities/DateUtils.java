package com.bt.platform.utils.utilities;

import java.util.Calendar;

public final class DateUtils {

    private DateUtils() {
    }

    /** The last millisecond (23:59:59.999) of the day that holds the given time. */
    public static long getEndOfDay(long millis) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(millis);
        c.set(Calendar.HOUR_OF_DAY, 23);
        c.set(Calendar.MINUTE, 59);
        c.set(Calendar.SECOND, 59);
        c.set(Calendar.MILLISECOND, 999);
        return c.getTimeInMillis();
    }
}
