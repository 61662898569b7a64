<%@ page contentType="text/html;charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%-- Shared by LogConsoleHandler (request attribute PIDS and its companions) and LogAnalysisHandler (session ListOfProcess). --%>
<html>
<head><title>Process instances in the logs</title></head>
<body>
<h2>Process instances in the logs</h2>
<p><c:out value="${Message}"/></p>
<p class="error"><c:out value="${errorMessage}"/></p>
<c:choose>
<c:when test="${requestScope.PIDS != null}">
<table border="1">
<tr><th>Instance id</th><th>Process</th><th>Start</th><th>End</th><th>Duration (ms)</th><th>Transition actions</th><th>Exception</th></tr>
<c:forEach var="p" items="${PIDS}">
  <c:url var="lines" value="controller"><c:param name="EventHandlerClass" value="${param.EventHandlerClass}"/><c:param name="filterRequest" value="1"/>
    <c:param name="logFolder" value="${logFolder}"/><c:param name="BaseFileName" value="${BaseFileName}"/><c:param name="logPattern" value="${logPattern}"/>
    <c:param name="LastNdays" value="${LastNdays}"/><c:param name="lastNscale" value="${lastNscale}"/><c:param name="enddate" value="${param.enddate}"/><c:param name="ProcessInstanceId" value="${p.key}"/></c:url>
  <tr><td><a href="${lines}"><c:out value="${p.key}"/></a></td><td><c:out value="${p.value}"/></td>
    <td><c:out value="${processTimes[p.key].StartTime}"/></td><td><c:out value="${processTimes[p.key].EndTime}"/></td>
    <td><c:out value="${finished[p.key]}"/></td>
    <td><c:forEach var="t" items="${transitionActionTimes[p.key]}"><c:out value="${t.actionClass}"/> <c:out value="${t.timeStartedStr}"/> - <c:out value="${t.timeEndedStr}"/> (<c:out value="${t.timeTaken}"/> ms)<br/></c:forEach></td>
    <td><pre><c:out value="${Exceptions[p.key]}"/></pre></td></tr>
</c:forEach>
</table>
<h3>Exceptions by class</h3>
<table border="1">
<c:forEach var="g" items="${exceptionGroups}"><tr><td><c:out value="${g.key}"/></td><td><c:forEach var="pid" items="${g.value}"><c:out value="${pid}"/> </c:forEach></td></tr></c:forEach>
</table>
</c:when>
<c:otherwise>
<table border="1">
<tr><th>Instance id</th><th>Process</th><th>Steps, in order</th></tr>
<c:forEach var="p" items="${sessionScope.ListOfProcess}">
  <c:url var="detail" value="controller"><c:param name="EventHandlerClass" value="${param.EventHandlerClass}"/><c:param name="QueriedProcessInstanceID" value="${p.key}"/></c:url>
  <tr><td><a href="${detail}"><c:out value="${p.key}"/></a></td><td><c:out value="${p.value.processName}"/></td>
    <td><c:forEach var="s" items="${p.value.processStateList}"><c:out value="${s.processStateType}: ${s.processStateName}"/><br/></c:forEach></td></tr>
</c:forEach>
</table>
</c:otherwise>
</c:choose>
</body>
</html>
