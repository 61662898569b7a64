/*
 * Serves the calendar administration page. GET and POST both run processRequest, which picks a
 * branch by the "action" parameter. The branches create or update plain calendars and calendar
 * groups in the scheduler instance, or load a calendar into request attributes for a details page,
 * and then forward to a JSP. A failure in a create or update branch goes to error() and returns
 * without the forward. constructCalendar builds a plain calendar by reflection from request
 * parameters, and getChildCalendars with containsCalendar work out which non-group calendars a
 * group page may still offer as children.
 */
package com.bt.platform.web.tools.diagnostic.handlers;

import com.bt.platform.services.scheduler.SchedulerServiceFactory;
import com.bt.platform.services.scheduler.calendar.Calendar;
import com.bt.platform.services.scheduler.calendar.CalendarGroup;

import java.io.IOException;
import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Capable of serving multiple actions
 * Create Calendar
 */
public class ManageCalendarHandler extends AbstractDiagnosticHandler {
    /**
     * Target after a successful create or update, and whenever "action" is missing or matches none
     * of the action constants.
     */
    private static final String DEFAULT_FORWARD_URL = "../docroot/jsp/platform/viewCalendars.jsp";
    private static final String VIEW_CALENDAR_DETAIL_URL = "../docroot/jsp/platform/calendarDetails.jsp";
    private static final String VIEW_CALENDAR_GROUP_DETAIL_URL = "../docroot/jsp/platform/calendarGroupDetails.jsp";
    private static final String CREATE_CALENDAR_ACTION = "CREATE_CALENDAR";
    private static final String UPDATE_CALENDAR_ACTION = "UPDATE_CALENDAR";
    private static final String CREATE_CALENDAR_GROUP_ACTION = "CREATE_CALENDARGROUP";
    private static final String UPDATE_CALENDAR_GROUP_ACTION = "UPDATE_CALENDARGROUP";
    private static final String VIEW_CALENDAR_DETAILS_ACTION = "VIEW_DETAILS";

    @Override
    protected String getDefaultForwardURL() {
        return DEFAULT_FORWARD_URL;
    }

    @Override
    protected void handlePostRequest(HttpServletRequest request, HttpServletResponse response)
            throws ServletException, IOException {
        processRequest(request, response);
    }

    @Override
    protected void handleGetRequest(HttpServletRequest request, HttpServletResponse response)
            throws ServletException, IOException {
        processRequest(request, response);
    }

    /**
     * Branches are tested in order against exact, case-sensitive action strings; a null or unknown
     * action falls through straight to the forward to the calendar list.
     */
    private void processRequest(HttpServletRequest request, HttpServletResponse response)
            throws ServletException, IOException {
        String action = request.getParameter("action");
        String forwardUrl = DEFAULT_FORWARD_URL;
        String calName = request.getParameter("calendarName");
        if(CREATE_CALENDAR_ACTION.equals(action)) {
            try {
                Calendar cal = constructCalendar(calName, request);
                // Both create branches pass false as the second addCalendar argument and both
                // update branches pass true, which is the only difference between how a create and
                // an update are saved.
                SchedulerServiceFactory.getSchedulerInstance(true, false).addCalendar(cal, false, false);
            }catch(Exception e) {
                error(request, response, e.getMessage(), e);
                return;
            }
        }else if(UPDATE_CALENDAR_ACTION.equals(action)) {
            try {
                Calendar cal = constructCalendar(calName, request);
                SchedulerServiceFactory.getSchedulerInstance(true, false).addCalendar(cal, true, false);
                // When a group name is posted with an updated calendar, that group is looked up
                // and its update() is called; if the name is not a CalendarGroup, the cast throws
                // and the catch sends the error page.
                String calendarGroupName = request.getParameter("calendarGroupName");
                if(calendarGroupName != null) {
                    CalendarGroup group = (CalendarGroup) SchedulerServiceFactory.getSchedulerInstance(true, false).getCalendar(calendarGroupName);
                    group.update();
                }
            }catch(Exception e) {
                error(request, response, e.getMessage(), e);
                return;
            }
        }else if(CREATE_CALENDAR_GROUP_ACTION.equals(action)) {
            CalendarGroup group = new CalendarGroup(calName);
            String[] children = request.getParameterValues("addedChildCalendarNames");
            // getParameterValues returns null only when no child was submitted, so an empty group
            // is rejected before anything reaches the scheduler.
            if(children == null) {
                error(request, response, "No child calendars added to " + calName, null);
                return;
            }
            for(int i=0; i<children.length; i++) {
                group.addCalendar(children[i]);
            }
            try {
                SchedulerServiceFactory.getSchedulerInstance(true, false).addCalendar(group, false, false);
            }catch(Exception e) {
                error(request, response, e.getMessage(), e);
                return;
            }
        }else if(UPDATE_CALENDAR_GROUP_ACTION.equals(action)) {
            // This lookup and cast sit outside the try, so an exception here is not turned into an
            // error page by this branch's catch and leaves processRequest.
            CalendarGroup group = (CalendarGroup) SchedulerServiceFactory.getSchedulerInstance(true, false).getCalendar(calName);
            try {
                String[] childrenAdded = request.getParameterValues("addedChildCalendarNames");
                String[] childrenRemoved = request.getParameterValues("removedChildCalendarNames");
                if(childrenRemoved != null) {
                    // The group must keep at least one child: with 2 existing children, removing 2
                    // and adding 0 gives 2 - 2 = 0 and throws, while adding 1 in the same request
                    // lets it pass; the count uses array lengths, not whether the names are really
                    // members.
                    int childAdded = (childrenAdded == null ? 0 : childrenAdded.length);
                    if((childAdded == 0) && ((group.getCalendars().size() - childrenRemoved.length) == 0))
                        throw new IllegalArgumentException("Calendar group has no child calendars,Must have atleast one child calendar");
                }
                // Additions are applied before removals, and the group is saved only after both
                // loops finish.
                if(childrenAdded != null) {
                    for(int i=0; i<childrenAdded.length; i++) {
                        group.addCalendar(childrenAdded[i]);
                    }
                }
                if(childrenRemoved != null) {
                    for(int i=0; i<childrenRemoved.length; i++) {
                        group.removeCalendar(childrenRemoved[i]);
                    }
                }
                SchedulerServiceFactory.getSchedulerInstance(true, false).addCalendar(group, true, false);
            }catch(Exception e) {
                error(request, response, e.getMessage(), e);
                return;
            }
        }else if(VIEW_CALENDAR_DETAILS_ACTION.equals(action)) {
            // With a name, an existing calendar is shown; a group also gets its current children
            // and, as "calendars", every non-group calendar not yet among them.
            if(calName != null){
                Calendar cal = SchedulerServiceFactory.getSchedulerInstance(true, false).getCalendar(calName);
                request.setAttribute("calendar", cal);
                if(cal instanceof CalendarGroup) {
                    List<Calendar> cals = SchedulerServiceFactory.getSchedulerInstance(true, false).getCalendars();
                    List selectedCalendars = ((CalendarGroup)cal).getCalendars();
                    request.setAttribute("existingCalendars", selectedCalendars);
                    request.setAttribute("calendars", getChildCalendars(cals, selectedCalendars));
                    forwardUrl = VIEW_CALENDAR_GROUP_DETAIL_URL;
                }else {
                    forwardUrl = VIEW_CALENDAR_DETAIL_URL;
                }
            }else {
                // Without a name, a blank form is shown; the mere presence of createCalendarGroup
                // picks the group form, listing all non-group calendars as candidates.
                String isCreateCalGroup = request.getParameter("createCalendarGroup");
                if(isCreateCalGroup != null) {
                    List<Calendar> cals = SchedulerServiceFactory.getSchedulerInstance(true, false).getCalendars();
                    request.setAttribute("calendars", getChildCalendars(cals, null));
                    forwardUrl = VIEW_CALENDAR_GROUP_DETAIL_URL;
                }else {
                    forwardUrl = VIEW_CALENDAR_DETAIL_URL;
                }
            }
        }

        forward(request, response, forwardUrl);
    }

    /**
     * Needs calendarClassName, calendarTimezone and calendarParams, the last split on commas, so
     * "a,b" gives {"a","b"} and "" gives {""}. The class must be a Calendar subtype with a public
     * (String, String, String[]) constructor. Any failure, including a missing calendarParams, is
     * logged and rethrown as a RuntimeException, which the calling branch turns into an error
     * page.
     */
    private Calendar constructCalendar(String calendarName, HttpServletRequest request){
        String calendarClassName = request.getParameter("calendarClassName");
        try {
            String timezone = request.getParameter("calendarTimezone");
            String paramsValues = request.getParameter("calendarParams");
            String[] params = paramsValues.split(",");
            Class clazz = Class.forName(calendarClassName);
            // only instantiate classes that actually are calendars
            if(!Calendar.class.isAssignableFrom(clazz)) {
                throw new IllegalArgumentException("Not a calendar class:" + calendarClassName);
            }
            Constructor cons = clazz.getConstructor(String.class, String.class, String[].class);
            return (Calendar) cons.newInstance(calendarName, timezone, params);
        }catch(Exception e) {
            logger.error("Unable to instantiate calendar:" + calendarClassName, e);
            throw new RuntimeException("Unable to instantiate calendar:" + calendarClassName, e);
        }
    }

    /**
     * Get the list of child calendars
     */
    private List getChildCalendars(List calendars, List selectedCalendars) {
        List childCalendars = new ArrayList(8);
        for(int i=0; i<calendars.size(); i++) {
            Calendar cal = (Calendar) calendars.get(i);
            if(cal instanceof CalendarGroup) continue;
            if(containsCalendar(cal, selectedCalendars)) continue;
            childCalendars.add(cal);
        }
        return childCalendars;
    }

    /**
     * Matches by getName() rather than by object identity, using a linear scan; a null or empty
     * selection matches nothing.
     */
    private boolean containsCalendar(Calendar cal, List selectedCalendars) {
        if(selectedCalendars == null || selectedCalendars.size() == 0)  return false;
        for(int i=0; i<selectedCalendars.size(); i++) {
            if(cal.getName().equals(((Calendar)selectedCalendars.get(i)).getName())) return true;
        }
        return false;
    }
}
