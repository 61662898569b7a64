<%@ page contentType="text/html;charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%-- Shared by LogConsoleHandler and LogAnalysisHandler: each form posts back to the handler that showed it, with its names. --%>
<html>
<head><title>Log analysis</title></head>
<body>
<h2>Log analysis</h2>
<p><c:out value="${Message}"/></p>
<p class="error"><c:out value="${errorMessage}"/></p>
<form method="post" action="controller">
<input type="hidden" name="EventHandlerClass" value="<c:out value='${param.EventHandlerClass}'/>"/>
<c:choose>
<c:when test="${requestScope.logPattern != null}">
  Log folder <input name="logFolder" value="<c:out value='${logFolder}'/>"/>
  File name prefix <input name="BaseFileName" value="<c:out value='${BaseFileName}'/>"/>
  Layout <input name="logPattern" value="<c:out value='${logPattern}'/>"/><br/>
  Last <input name="LastNdays" size="4" value="<c:out value='${LastNdays}'/>"/>
  <select name="lastNscale"><c:forEach var="s" items="days,hrs,mins"><option ${s == lastNscale ? 'selected' : ''}>${s}</option></c:forEach></select>
  ending <input name="enddate" value="<c:out value='${enddate}'/>"/> (dd-MM-yyyy HH:mm:ss)<br/>
  Level <input name="LogLevel" size="6"/> Process <input name="ProcessName"/> Instance id <input name="ProcessInstanceId"/>
  Time <input name="TimeStamp"/> Text <input name="Pattern"/> <label><input type="checkbox" name="regex" value="true"/>regex</label><br/>
  <input type="submit" name="listPids" value="List process instances"/>
  <input type="submit" name="filterRequest" value="Show matching lines"/>
</c:when>
<c:otherwise>
  Log folder <input name="LogFolder"/>
  File name prefix <input name="BaseFilePrefix"/>
  Layout <input name="LogPattern" value="%d %5p [%t] - %m%n"/><br/>
  Instance id (prefix) <input name="ProcessInstanceId"/>
  Last <input name="LastNdays" size="4" value="1"/>
  <select name="LastNscale"><option>days</option><option>hours</option><option>mins</option></select>
  ending <input name="EndDate"/> (dd-MM-yyyy HH:mm:ss, empty for now)<br/>
  <input type="submit" name="FetchSummary" value="Fetch summary"/>
</c:otherwise>
</c:choose>
</form>
</body>
</html>
