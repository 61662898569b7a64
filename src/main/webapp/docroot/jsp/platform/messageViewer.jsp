<%@ page contentType="text/html;charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="fmt" uri="http://java.sun.com/jsp/jstl/fmt" %>
<fmt:setLocale value="en"/>
<%-- Shared by MessageConsoleHandler (GET, lower-case names) and MessageAnalysisHandler: each form goes back to the handler that showed it. --%>
<html>
<head><title>Messages</title></head>
<body>
<h2>Messages</h2>
<p><c:out value="${Message}"/></p>
<p class="error"><c:out value="${errorMessage}"/></p>
<c:choose>
<c:when test="${param.EventHandlerClass == 'com.bt.platform.web.tools.diagnostic.handlers.MessageConsoleHandler'}">
<form method="get" action="controller">
  <input type="hidden" name="EventHandlerClass" value="<c:out value='${param.EventHandlerClass}'/>"/>
  Folder <input name="logFolder" size="60" value="<c:out value='${logFolder}'/>"/><br/>
  Modified in the last <input name="LastNdays" size="4" value="<c:out value='${LastNdays}'/>"/>
  <select name="lastNscale"><c:forEach var="s" items="days,hrs,mins"><option ${s == lastNscale ? 'selected' : ''}>${s}</option></c:forEach></select>
  ending <input name="enddate" value="<c:out value='${enddate}'/>"/> (dd-MM-yyyy HH:mm:ss)<br/>
  Containing <input name="Pattern" value="<c:out value='${Pattern}'/>"/> <label><input type="checkbox" name="regex" value="true" ${regex == 'true' ? 'checked' : ''}/>regex</label>
  <input type="submit" value="List"/>
</form>
<c:if test="${directory != null}">
<h3><c:out value="${directory.path}"/></h3>
<table border="1">
<tr><th>Name</th><th>Size</th><th>Modified</th></tr>
<jsp:useBean id="time" class="java.util.Date"/>
<c:forEach var="f" items="${children}">
  <c:url var="open" value="controller"><c:param name="EventHandlerClass" value="${param.EventHandlerClass}"/><c:param name="openFile" value="${f.path}"/>
    <c:param name="LastNdays" value="${LastNdays}"/><c:param name="lastNscale" value="${lastNscale}"/><c:param name="Pattern" value="${Pattern}"/><c:param name="regex" value="${regex}"/></c:url>
  <c:set target="${time}" property="time" value="${f.lastModified()}"/>
  <tr><td><a href="${open}"><c:out value="${f.name}${f.directory ? '/' : ''}"/></a></td><td>${f.directory ? '' : f.length()}</td><td><fmt:formatDate value="${time}" pattern="dd-MM-yyyy HH:mm:ss"/></td></tr>
</c:forEach>
</table>
</c:if>
</c:when>
<c:otherwise>
<form method="post" action="controller">
  <input type="hidden" name="EventHandlerClass" value="<c:out value='${param.EventHandlerClass}'/>"/>
  Message folder <input name="LogFolder" size="60"/><br/>
  Channel <input name="ChannelId"/> (empty for all) Instance id (prefix) <input name="ProcessInstanceId"/>
  File prefix <input name="BaseFilePrefix" value="Msg"/><br/>
  Last <input name="LastNdays" size="4" value="1"/>
  <select name="LastNscale"><option>days</option><option>hours</option><option>mins</option></select>
  ending <input name="EndDate"/> (dd-MM-yyyy HH:mm:ss, empty for now)
  <input type="submit" name="FetchSummary" value="Fetch summary"/>
</form>
</c:otherwise>
</c:choose>
</body>
</html>
