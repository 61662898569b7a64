<%@ page contentType="text/html;charset=UTF-8" %>
<%@ page import="com.bt.platform.services.scheduler.SchedulerServiceFactory" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<% request.setAttribute("allCalendars", SchedulerServiceFactory.getSchedulerInstance(true, false).getCalendars()); %>
<c:set var="details" value="controller?EventHandlerClass=com.bt.platform.web.tools.diagnostic.handlers.ManageCalendarHandler&action=VIEW_DETAILS"/>
<html>
<head><title>Calendars</title></head>
<body>
<h2>Calendars</h2>
<p><c:out value="${Message}"/></p>
<p class="error"><c:out value="${errorMessage}"/></p>
<table border="1">
  <tr><th>Name</th><th>Type</th><th>Time zone</th><th>Excludes</th></tr>
  <c:forEach var="cal" items="${allCalendars}">
    <tr><td><a href="<c:out value='${details}'/>&amp;calendarName=<c:out value='${cal.name}'/>"><c:out value="${cal.name}"/></a></td>
      <td><c:out value="${cal.getClass().simpleName}"/></td><td><c:out value="${cal.timeZone.ID}"/></td>
      <td><c:choose><c:when test="${cal.getClass().simpleName == 'CalendarGroup'}">the days of <c:forEach var="child" items="${cal.calendars}"><c:out value="${child.name} "/></c:forEach></c:when>
        <c:otherwise><c:out value="${cal.params}"/></c:otherwise></c:choose></td></tr>
  </c:forEach>
</table>
<p><a href="<c:out value='${details}'/>">New calendar</a> <a href="<c:out value='${details}'/>&amp;createCalendarGroup=1">New calendar group</a></p>
</body>
</html>
