<%@ page contentType="text/html;charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<c:set var="handler" value="com.bt.platform.web.tools.diagnostic.handlers.SchedulerMonitorHandler"/>
<html>
<head><title>Scheduler</title></head>
<body>
<h2>Scheduled tasks</h2>
<p><c:out value="${Message}"/> <c:out value="${message}"/></p>
<p class="error"><c:out value="${errorMessage}"/></p>
<c:forEach var="p" items="false,true">
  <h3><c:out value="${p ? 'Persistent' : 'Non-persistent'}"/> scheduler:
    <c:out value="${p ? persistentTaskCount : nonPersistentTaskCount}" default="no"/> tasks</h3>
  <table border="1">
    <c:forEach var="entry" items="${p ? persistentTasks : nonPersistentTasks}">
      <c:forEach var="name" items="${entry.value}">
        <c:url var="details" value="controller"><c:param name="EventHandlerClass" value="${handler}"/><c:param name="showDetails" value="1"/>
          <c:param name="name" value="${name}"/><c:param name="group" value="${entry.key}"/><c:param name="persistent" value="${p}"/></c:url>
        <c:url var="cancel" value="controller"><c:param name="EventHandlerClass" value="${handler}"/><c:param name="cancelTask" value="1"/>
          <c:param name="name" value="${name}"/><c:param name="group" value="${entry.key}"/><c:param name="persistent" value="${p}"/></c:url>
        <tr><td><c:out value="${entry.key}"/></td><td><c:out value="${name}"/></td>
          <td><a href="<c:out value='${details}'/>">details</a> <a href="<c:out value='${cancel}'/>">cancel</a></td></tr>
      </c:forEach>
    </c:forEach>
  </table>
</c:forEach>
<h3>Add a task</h3>
<form method="post" action="controller">
  <input type="hidden" name="EventHandlerClass" value="${handler}"/>
  <input type="hidden" name="addTask" value="1"/>
  <table>
    <tr><th>Name</th><td><input name="taskName" value="<c:out value='${taskName}'/>"/> group <input name="taskGroup" value="<c:out value='${taskGroup}'/>"/>
      <input type="checkbox" name="persistent" value="true" <c:if test="${not empty persistent}">checked</c:if>/> persistent
      <input type="checkbox" name="reschedule" value="true" <c:if test="${not empty reschedule}">checked</c:if>/> reschedule</td></tr>
    <tr><th>Task class</th><td><input name="taskClassName" list="taskClasses" size="70" value="<c:out value='${taskClassName}'/>"/>
      <datalist id="taskClasses"><c:forEach var="t" items="${taskClasses}"><option><c:out value="${t}"/></option></c:forEach></datalist></td></tr>
    <tr><th>Parameters (name=value lines)</th><td><textarea name="params" rows="3" cols="70"><c:out value="${params}"/></textarea></td></tr>
    <tr><th>Recurrence</th><td><select name="recurrenceType"><option>SimpleRecurrence</option>
      <option <c:if test="${recurrenceType == 'CronRecurrence'}">selected</c:if>>CronRecurrence</option></select>
      start (dd-MM-yyyy HH:mm:ss) <input name="startTime" value="<c:out value='${startTime}'/>"/><br/>
      repeat <input name="repeatCount" size="4" value="<c:out value='${repeatCount}'/>"/> more times every
      <input name="repeatInterval" size="4" value="<c:out value='${repeatInterval}'/>"/>
      <select name="repeatIntervalScale"><option value="1">seconds</option><option value="60">minutes</option><option value="3600">hours</option></select>,
      or cron <input name="cronExpr" value="<c:out value='${cronExpr}' default='0 * * * ?'/>"/></td></tr>
  </table>
  <input type="submit" value="Add task"/>
</form>
<h3>Add tasks from a scheduler config</h3>
<form method="post" action="controller">
  <input type="hidden" name="EventHandlerClass" value="${handler}"/>
  <input type="hidden" name="addTask" value="1"/>
  <input type="hidden" name="requestConfigType" value="XML"/>
  <textarea name="xmlConfig" rows="8" cols="90"><c:out value="${xmlConfig}"/></textarea>
  <p><input type="submit" value="Add tasks"/></p>
</form>
</body>
</html>
