/*
 * Combines calendars stored in the persistent scheduler, copying each child by name when it is
 * added; update() fetches fresh copies and stores the group under its name, moving its tasks' fire
 * times. A time is included only when every child and the group's base calendar include it.
 */
package com.bt.platform.services.scheduler.calendar;

import com.bt.platform.services.scheduler.SchedulerService;
import com.bt.platform.services.scheduler.SchedulerServiceFactory;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Includes a time only when each of its child calendars does. It holds copies of its children,
 * read by name from the persistent scheduler; update() reads them again and stores the group.
 */
public class CalendarGroup extends Calendar {

    private final List<Calendar> calendars = new ArrayList<Calendar>();

    public CalendarGroup(String name) {
        super(name, null);
    }

    public void addCalendar(String name) {
        calendars.add(scheduler().getCalendar(name));
    }

    public void removeCalendar(String name) {
        for (Iterator<Calendar> i = calendars.iterator(); i.hasNext();) {
            if (i.next().getName().equals(name)) {
                i.remove();
            }
        }
    }

    public List<Calendar> getCalendars() {
        return calendars;
    }

    public void update() {
        for (int i = 0; i < calendars.size(); i++) {
            calendars.set(i, scheduler().getCalendar(calendars.get(i).getName()));
        }
        scheduler().addCalendar(this, true, true);
    }

    public boolean isTimeIncluded(long time) {
        for (Calendar calendar : calendars) {
            if (!calendar.isTimeIncluded(time)) {
                return false;
            }
        }
        return super.isTimeIncluded(time);
    }

    public long getNextIncludedTime(long time) {
        long next = super.getNextIncludedTime(time);
        // Repeats full passes through the children until a pass leaves the time unchanged.
        // Example: the base gives 10, child A moves it to 12 and child B keeps 12; the next pass
        // leaves 12, so 12 is returned.
        for (long previous = 0; next != previous;) {
            previous = next;
            for (Calendar calendar : calendars) {
                next = calendar.getNextIncludedTime(next);
            }
        }
        return next;
    }

    private static SchedulerService scheduler() {
        return SchedulerServiceFactory.getSchedulerInstance(true, false);
    }
}
