<%@ page contentType="text/html;charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<c:set var="handler" value="com.bt.platform.web.tools.diagnostic.handlers.ProcessConsoleHandler"/>
<html>
<head><title>Process details</title></head>
<body>
<h2><c:out value="${runtime.processName}"/> <c:out value="${runtime.processInstanceId}"/></h2>
<p><c:out value="${Message}"/></p>
<p class="error"><c:out value="${errorMessage}"/></p>
<p>Alive: <c:out value="${runtime.alive ? 'Yes' : 'No'}"/>, started <c:out value="${runtime.milestone.startDate.time}"/>,
  ended <c:out value="${runtime.milestone.endDate.time}"/></p>
<h3>Transitions</h3>
<table border="1">
  <tr><th>From</th><th>To</th><th>Event</th><th>Started</th><th>Ended</th></tr>
  <c:forEach var="t" items="${transitions}">
    <tr><td><c:out value="${t.fromState}"/></td><td><c:out value="${t.toState}"/></td><td><c:out value="${t.event.eventName}"/></td>
      <td><c:out value="${t.milestone.startDate.time}"/></td><td><c:out value="${t.milestone.endDate.time}"/></td></tr>
  </c:forEach>
</table>
<h3>Events</h3>
<table border="1">
  <tr><th>Id</th><th>Event</th><th>Status</th><th>Created</th></tr>
  <c:forEach var="e" items="${events}">
    <tr><td><a href="controller?EventHandlerClass=com.bt.platform.web.tools.diagnostic.handlers.FailedEventHandler&amp;formAction=viewDetail&amp;eventId=${e.objectId}">${e.objectId}</a></td>
      <td><c:out value="${e.eventName}"/></td><td><c:out value="${e.workflowState.status}"/></td><td><c:out value="${e.creationTimestamp.time}"/></td></tr>
  </c:forEach>
</table>
<h3>Model</h3>
<table border="1">
  <tr><c:forEach var="name" items="${modelEntryColNames}"><th><c:out value="${name}"/></th></c:forEach></tr>
  <c:forEach var="row" items="${modelEntryData}">
    <tr><c:forEach var="cell" items="${row}"><td><c:out value="${cell}"/></td></c:forEach></tr>
  </c:forEach>
</table>
<h3>Child processes</h3>
<table border="1">
  <tr><th>Process</th><th>Instance id</th><th>Alive</th><th>Started</th><th>Ended</th><th>Id</th><th>Parent</th><th>Level</th></tr>
  <c:forEach var="row" items="${childProcesses}">
    <tr><td><c:out value="${row[0]}"/></td>
      <td><a href="controller?EventHandlerClass=${handler}&amp;detailsfor=<c:out value='${row[1]}'/>"><c:out value="${row[1]}"/></a></td>
      <td><c:out value="${row[2] == '1' ? 'Yes' : 'No'}"/></td><c:forEach var="cell" items="${row}" begin="3"><td><c:out value="${cell}"/></td></c:forEach></tr>
  </c:forEach>
</table>
<p><a href="controller?EventHandlerClass=${handler}">Filter</a></p>
</body>
</html>
