package com.bt.platform.services.scheduler.calendar;

import java.text.ParseException;
import java.text.SimpleDateFormat;

import org.quartz.impl.calendar.AnnualCalendar;

/**
 * Excludes the same days every year, given as dd-MM (for example 25-12), in its time zone.
 */
public class HolidayCalendar extends Calendar {

    private final String params;

    public HolidayCalendar(String name, String timezone, String[] params) throws ParseException {
        super(name, timezone);
        this.params = String.join(",", params);
        AnnualCalendar days = new AnnualCalendar(getTimeZone());
        for (String day : params) {
            java.util.Calendar date = java.util.Calendar.getInstance();
            date.setTime(new SimpleDateFormat("dd-MM-yyyy").parse(day.trim() + "-2000")); // a leap year: 29-02 too
            days.setDayExcluded(date, true);
        }
        setBaseCalendar(days);
    }

    public String getParams() {
        return params;
    }
}
