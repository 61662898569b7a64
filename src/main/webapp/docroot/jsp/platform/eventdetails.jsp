<%@ page contentType="text/html;charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<c:set var="handler" value="com.bt.platform.web.tools.diagnostic.handlers.FailedEventHandler"/>
<html>
<head><title>Stored event</title></head>
<body>
<h2>Stored event</h2>
<p><c:out value="${Message}"/></p>
<p class="error"><c:out value="${errorMessage}"/></p>
<c:choose>
<c:when test="${empty eventDetail}"><p>No such event.</p></c:when>
<c:otherwise>
<table border="1">
  <tr><th>Id</th><td>${eventDetail.objectId}</td></tr>
  <tr><th>Event</th><td><c:out value="${eventDetail.eventName}"/></td></tr>
  <tr><th>Type</th><td><c:out value="${eventDetail.eventType}"/></td></tr>
  <tr><th>Channel</th><td><c:out value="${eventDetail.channel}"/></td></tr>
  <tr><th>Process</th><td><c:out value="${eventDetail.processName}"/></td></tr>
  <tr><th>Instance id</th><td><c:out value="${eventDetail.processInstanceId}"/></td></tr>
  <tr><th>Status</th><td><c:out value="${eventDetail.workflowState.status}"/></td></tr>
  <tr><th>Created</th><td><c:out value="${eventDetail.creationTimestamp.time}"/></td></tr>
  <tr><th>Error</th><td><c:out value="${eventDetail.errorText}"/></td></tr>
  <tr><th>Headers</th><td><pre><c:out value="${eventDetail.attributes}"/></pre></td></tr>
  <tr><th>Request</th><td><pre><c:out value="${eventDetail.request}"/></pre></td></tr>
</table>
<form method="post" action="controller?EventHandlerClass=${handler}">
  <input type="hidden" name="selectedEventIds" value="${eventDetail.objectId}"/>
  <button name="formAction" value="resubmit">Resubmit</button> <button name="formAction" value="delete">Delete</button>
</form>
</c:otherwise>
</c:choose>
<p><a href="controller?EventHandlerClass=${handler}">Search</a></p>
</body>
</html>
