/*
 * Creates holiday calendars and a calendar group through the calendar form, then checks the
 * listing, the detail pages, the scheduler's own view of the group and the refusal to empty a
 * group. The steps build on each other: group membership is swapped before the holiday update, so
 * the group's answer at a fixed instant changes only through that update. Names carry nanoTime, so
 * runs do not collide.
 */
package com.bt.platform.web.tools.diagnostic.handlers;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.bt.platform.services.scheduler.SchedulerServiceFactory;
import com.bt.platform.web.TestWebApp;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.junit.Test;

public class ManageCalendarHandlerTest {

    static final String HANDLER = "/servlet/controller?EventHandlerClass=" + ManageCalendarHandler.class.getName();

    /**
     * Puts action and calendarName in front of the given pairs: copyOf grows the array to 4 +
     * pairs.length, and arraycopy fills it from index 4.
     */
    static String post(String action, String name, String... pairs) throws Exception {
        String[] all = java.util.Arrays.copyOf(new String[] {"action", action, "calendarName", name}, 4 + pairs.length);
        System.arraycopy(pairs, 0, all, 4, pairs.length);
        return TestWebApp.post(HANDLER, all).body;
    }

    /**
     * Adds a HolidayCalendar in UTC whose calendarParams is a list of day-month holidays, then
     * copies any extra pairs in from index 6.
     */
    static String holidays(String action, String name, String days, String... more) throws Exception {
        String[] pairs = java.util.Arrays.copyOf(new String[] {"calendarClassName",
            "com.bt.platform.services.scheduler.calendar.HolidayCalendar", "calendarTimezone", "UTC", "calendarParams", days}, 6 + more.length);
        System.arraycopy(more, 0, pairs, 6, more.length);
        return post(action, name, pairs);
    }

    @Test
    public void calendarsAndGroupsAreCreatedViewedAndUpdated() throws Exception {
        String christmas = "C" + System.nanoTime(), newYear = "N" + System.nanoTime(), group = "G" + System.nanoTime();
        holidays("CREATE_CALENDAR", christmas, "25-12,26-12");
        String body = holidays("CREATE_CALENDAR", newYear, "01-01");
        assertTrue(body, body.contains(christmas + "</a>") && body.contains("25-12,26-12") && body.contains(newYear + "</a>"));
        assertTrue(post("VIEW_DETAILS", christmas).contains("value=\"25-12,26-12\""));

        post("CREATE_CALENDARGROUP", group, "addedChildCalendarNames", christmas);
        body = post("VIEW_DETAILS", group);
        // The group detail offers to remove current members and to add the others.
        assertTrue(body, body.contains("remove " + christmas) && body.contains("add " + newYear));
        // Adds newYear and removes christmas in one update, leaving newYear as the only member.
        post("UPDATE_CALENDARGROUP", group, "addedChildCalendarNames", newYear, "removedChildCalendarNames", christmas);
        body = post("VIEW_DETAILS", group);
        assertTrue(body, body.contains("remove " + newYear) && body.contains("add " + christmas));

        // The offset of 36 × 3600 × 1000 = 129,600,000 ms moves a midnight UTC base 36 hours
        // forward, to noon of the next day, away from day boundaries.
        long secondOfJanuary = 1893456000000L + 36 * 3600 * 1000L; // 2030-01-02 12:00 UTC
        // The group holds only newYear with 01-01, so this instant is still included.
        assertTrue(SchedulerServiceFactory.getSchedulerInstance(true).getCalendar(group).isTimeIncluded(secondOfJanuary));
        // Adding 02-01 to newYear must exclude that instant from the group, which shows that the
        // scheduler's group sees the member's update.
        holidays("UPDATE_CALENDAR", newYear, "01-01,02-01", "calendarGroupName", group);
        assertFalse(SchedulerServiceFactory.getSchedulerInstance(true).getCalendar(group).isTimeIncluded(secondOfJanuary));

        Path log = Paths.get(System.getProperty("platform.home"), "logs", "platform.log");
        // The log size is recorded so that only what is written afterwards is searched.
        long logged = Files.size(log);
        body = post("UPDATE_CALENDARGROUP", group, "removedChildCalendarNames", newYear);
        // Removing the last member is refused with a message instead of failing the handler, and
        // the calendar stays listed.
        assertTrue(body, body.contains("Must have atleast one child calendar"));
        assertTrue(TestWebApp.get(HANDLER).body.contains("the days of " + newYear));
        assertFalse(new String(Files.readAllBytes(log), StandardCharsets.UTF_8).substring((int) logged).contains("Unable to execute handler"));
    }
}
