<%@ page contentType="text/html;charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<html>
<head><title>Post event</title></head>
<body>
<h2>Post event</h2>
<p><c:out value="${Message}"/></p>
<p class="error"><c:out value="${errorMessage}"/></p>
<c:if test="${not empty eventReply}"><p>Reply: <c:out value="${eventReply}"/></p></c:if>
<c:set var="selected" value="${empty editEvent ? processName : editEvent.processName}"/>
<c:if test="${empty selected}"><c:forEach var="name" items="${processNames}" end="0"><c:set var="selected" value="${name}"/></c:forEach></c:if>
<form method="get" action="">
  <input type="hidden" name="EventHandlerClass" value="com.bt.platform.web.tools.diagnostic.handlers.PostEventHandler"/>
  Process <select name="processName">
    <c:forEach var="name" items="${processNames}">
      <option <c:if test="${name == selected}">selected</c:if>><c:out value="${name}"/></option>
    </c:forEach>
  </select>
  Current state <input name="currentStateSelected"/>
  <input type="submit" value="Show events"/>
</form>
<form method="post" action="?EventHandlerClass=com.bt.platform.web.tools.diagnostic.handlers.PostEventHandler">
  <input type="hidden" name="formEvent" value="SubmitEvent"/>
  <input type="hidden" name="processName" value="<c:out value='${selected}'/>"/>
  <table>
    <tr><th>Process</th><td><c:out value="${selected}"/></td></tr>
    <tr><th>Event</th><td><input name="eventName" list="events" value="<c:out value='${editEvent.eventName}'/>"/>
      <datalist id="events"><c:forEach var="e" items="${eventNames}"><option><c:out value="${e}"/></option></c:forEach></datalist></td></tr>
    <tr><th>Instance id</th><td><input name="processInstanceId" value="<c:out value='${empty editEvent ? processInstanceId : editEvent.processInstanceId}'/>"/></td></tr>
    <tr><th>Event class</th><td><input name="eventClass" size="60" value="<c:out value='${editEvent.eventType}'/>"/></td></tr>
    <tr><th>Channel</th><td><input name="channelName" value="<c:out value='${editEvent.channel}'/>"/></td></tr>
    <tr><th>XML content</th><td><textarea name="xmlContent" rows="8" cols="80"><c:out value="${editEvent.request}"/></textarea></td></tr>
    <tr><th>Headers (name=value lines)</th><td><textarea name="headers" rows="4" cols="80"><c:out value="${editEvent.attributes}"/></textarea></td></tr>
    <tr><th>Schedule</th><td><input type="checkbox" name="isSchedulerTask" value="1"/> as a task,
      <select name="recurrenceType"><option>SimpleRecurrence</option><option>CronRecurrence</option></select>
      start (dd-MM-yyyy HH:mm:ss) <input name="startTime"/><br/>
      repeat <input name="repeatCount" size="4"/> times every <input name="repeatInterval" size="4"/>
      <select name="repeatIntervalScale"><option value="1">seconds</option><option value="60">minutes</option><option value="3600">hours</option></select>,
      or cron <input name="cronExpr"/> <input type="checkbox" name="isPersistent" value="1"/> persistent</td></tr>
  </table>
  <input type="submit" value="Submit event"/>
</form>
<form method="post" action="?EventHandlerClass=com.bt.platform.web.tools.diagnostic.handlers.PostEventHandler">
  <input type="hidden" name="resubmitEvent" value="resubmitEvent"/>
  Stored event id <input name="eventId"/> <input type="submit" value="Edit"/>
</form>
</body>
</html>
