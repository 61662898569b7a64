<%@ page contentType="text/html;charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<html>
<head><title>Calendar group</title></head>
<body>
<h2>Calendar group <c:out value="${calendar.name}"/></h2>
<p><c:out value="${Message}"/></p>
<p class="error"><c:out value="${errorMessage}"/></p>
<form method="post" action="controller">
  <input type="hidden" name="EventHandlerClass" value="com.bt.platform.web.tools.diagnostic.handlers.ManageCalendarHandler"/>
  <input type="hidden" name="action" value="${empty calendar ? 'CREATE_CALENDARGROUP' : 'UPDATE_CALENDARGROUP'}"/>
  <p>Name <input name="calendarName" value="<c:out value='${calendar.name}'/>" <c:if test="${not empty calendar}">readonly</c:if>/></p>
  <c:forEach var="cal" items="${existingCalendars}">
    <input type="checkbox" name="removedChildCalendarNames" value="<c:out value='${cal.name}'/>"/> remove <c:out value="${cal.name}"/><br/>
  </c:forEach>
  <c:forEach var="cal" items="${calendars}">
    <input type="checkbox" name="addedChildCalendarNames" value="<c:out value='${cal.name}'/>"/> add <c:out value="${cal.name}"/><br/>
  </c:forEach>
  <input type="submit" value="Save"/>
</form>
<p><a href="controller?EventHandlerClass=com.bt.platform.web.tools.diagnostic.handlers.ManageCalendarHandler">All calendars</a></p>
</body>
</html>
