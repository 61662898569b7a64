<%@ page contentType="text/html;charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<c:set var="handler" value="com.bt.platform.web.tools.diagnostic.handlers.FailedEventHandler"/>
<html>
<head><title>Stored events</title></head>
<body>
<h2>Stored events</h2>
<p><c:out value="${Message}"/></p>
<p class="error"><c:out value="${errorMessage}"/></p>
<form method="post" action="controller?EventHandlerClass=${handler}">
<table border="1">
  <tr><th></th><th>Id</th><th>Event</th><th>Type</th><th>Channel</th><th>Process</th><th>Instance id</th><th>Status</th><th>Created</th></tr>
  <c:forEach var="row" items="${events}">
    <tr><td><input type="checkbox" name="selectedEventIds" value="${row[0]}"/></td>
      <td><a href="controller?EventHandlerClass=${handler}&amp;formAction=viewDetail&amp;eventId=${row[0]}">${row[0]}</a></td>
      <c:forEach var="cell" items="${row}" begin="1" end="6"><td><c:out value="${cell}"/></td></c:forEach>
      <td><c:out value="${row[7].time}"/></td></tr>
  </c:forEach>
</table>
<button name="formAction" value="resubmit">Resubmit selected</button> <button name="formAction" value="delete">Delete selected</button>
</form>
<p><a href="controller?EventHandlerClass=${handler}">Search</a></p>
</body>
</html>
