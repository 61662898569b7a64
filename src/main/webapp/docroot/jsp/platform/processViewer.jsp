<%@ page contentType="text/html;charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<c:set var="handler" value="com.bt.platform.web.tools.diagnostic.handlers.ProcessConsoleHandler"/>
<html>
<head><title>Processes</title></head>
<body>
<h2>Processes</h2>
<p><c:out value="${Message}"/></p>
<p class="error"><c:out value="${errorMessage}"/></p>
<table border="1">
  <tr><th>Instance id</th><th>Process</th><th>Started</th><th>Ended</th><th>Alive</th><th>Last transition</th><th>Last event</th><th>Event status</th><th></th></tr>
  <c:forEach var="entry" items="${processes}">
    <c:set var="row" value="${entry.value}"/>
    <c:url var="action" value="controller"><c:param name="EventHandlerClass" value="${handler}"/>
      <c:param name="processName" value="${row[1]}"/><c:param name="processInstanceId" value="${row[0]}"/></c:url>
    <tr><td><a href="controller?EventHandlerClass=${handler}&amp;detailsfor=<c:out value='${row[0]}'/>"><c:out value="${row[0]}"/></a></td>
      <td><c:out value="${row[1]}"/></td><td><c:out value="${milestones[entry.key].startDate.time}"/></td>
      <td><c:out value="${milestones[entry.key].endDate.time}"/></td><td><c:out value="${row[3] == '1' ? 'Yes' : 'No'}"/></td>
      <td><c:out value="${row[4]}"/> &rarr; <c:out value="${row[5]}"/></td><td><c:out value="${row[6]}"/></td><td><c:out value="${row[7]}"/></td>
      <td><a href="${action}&amp;processaction=suspend">suspend</a> <a href="${action}&amp;processaction=resume">resume</a></td></tr>
  </c:forEach>
</table>
<p><a href="controller?EventHandlerClass=${handler}">Filter</a></p>
</body>
</html>
