<%@ page contentType="text/html;charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<html>
<head><title>Scheduled task</title></head>
<body>
<h2>Scheduled task</h2>
<p><c:out value="${Message}"/> <c:out value="${message}"/></p>
<p class="error"><c:out value="${errorMessage}"/></p>
<c:if test="${not empty config}">
<table border="1">
  <tr><th>Name</th><td><c:out value="${config.name}"/></td></tr>
  <tr><th>Group</th><td><c:out value="${config.group}"/></td></tr>
  <tr><th>Task class</th><td><c:out value="${config.className}"/></td></tr>
  <tr><th>Parameters</th><td><c:forEach var="p" items="${config.parameters}"><c:out value="${p.key}=${p.value}"/><br/></c:forEach></td></tr>
  <c:set var="r" value="${config.recurrence}"/>
  <tr><th>Recurrence</th><td><c:out value="${r.getClass().simpleName}"/> starting <c:out value="${r.startTime}" default="when scheduled"/>
    <c:choose><c:when test="${r.getClass().simpleName == 'CronRecurrence'}">, cron <c:out value="${r.cronExpression}"/></c:when>
      <c:otherwise>, <c:out value="${r.repeatCount}"/> more times every <c:out value="${r.repeatInterval}"/> ms</c:otherwise></c:choose>
    <c:if test="${not empty r.calendarName}">, except in calendar <c:out value="${r.calendarName}"/></c:if></td></tr>
</table>
</c:if>
<p><a href="controller?EventHandlerClass=com.bt.platform.web.tools.diagnostic.handlers.SchedulerMonitorHandler">All tasks</a></p>
</body>
</html>
