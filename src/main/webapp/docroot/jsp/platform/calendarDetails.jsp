<%@ page contentType="text/html;charset=UTF-8" %>
<%@ page import="com.bt.platform.services.scheduler.SchedulerServiceFactory" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<% request.setAttribute("allCalendars", SchedulerServiceFactory.getSchedulerInstance(true, false).getCalendars()); %>
<html>
<head><title>Calendar</title></head>
<body>
<h2>Calendar <c:out value="${calendar.name}"/></h2>
<p><c:out value="${Message}"/></p>
<p class="error"><c:out value="${errorMessage}"/></p>
<form method="post" action="controller">
  <input type="hidden" name="EventHandlerClass" value="com.bt.platform.web.tools.diagnostic.handlers.ManageCalendarHandler"/>
  <input type="hidden" name="action" value="${empty calendar ? 'CREATE_CALENDAR' : 'UPDATE_CALENDAR'}"/>
  <table>
    <tr><th>Name</th><td><input name="calendarName" value="<c:out value='${calendar.name}'/>" <c:if test="${not empty calendar}">readonly</c:if>/></td></tr>
    <tr><th>Class</th><td><input name="calendarClassName" size="70"
      value="<c:out value="${empty calendar ? 'com.bt.platform.services.scheduler.calendar.HolidayCalendar' : calendar.getClass().name}"/>"/></td></tr>
    <tr><th>Time zone</th><td><input name="calendarTimezone" value="<c:out value='${calendar.timeZone.ID}'/>"/></td></tr>
    <tr><th>Parameters (days excluded each year, dd-MM,dd-MM)</th><td><input name="calendarParams" size="70" value="<c:out value='${calendar.params}'/>"/></td></tr>
    <c:if test="${not empty calendar}"><tr><th>Group to update</th><td>
      <c:forEach var="g" items="${allCalendars}"><c:if test="${g.getClass().simpleName == 'CalendarGroup'}">
        <input type="radio" name="calendarGroupName" value="<c:out value='${g.name}'/>"/><c:out value="${g.name}"/></c:if></c:forEach></td></tr></c:if>
  </table>
  <input type="submit" value="Save"/>
</form>
<p><a href="controller?EventHandlerClass=com.bt.platform.web.tools.diagnostic.handlers.ManageCalendarHandler">All calendars</a></p>
</body>
</html>
