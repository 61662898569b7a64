<%@ page contentType="text/html;charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<c:set var="handler" value="com.bt.platform.web.tools.diagnostic.handlers.ConfigurationChangeEventHandler"/>
<html>
<head><title>Configuration changes</title></head>
<body>
<h2>Configuration changes</h2>
<p><c:out value="${Message}"/></p>
<p class="error"><c:out value="${errorMessage}"/></p>
<form method="post" action="controller">
  <input type="hidden" name="EventHandlerClass" value="${handler}"/>
  <input type="hidden" name="action" value="updatechangesroot"/>
  <p>Changes root <input name="changesroot" size="60"/> <input type="submit" value="Set"/></p>
</form>
<h3>Staged change <c:out value="${changeLog.description}"/></h3>
<c:choose>
<c:when test="${not empty changeLog.changeLogEntries}">
<table border="1">
  <tr><th>Location</th><th>Type</th></tr>
  <c:forEach var="entry" items="${changeLog.changeLogEntries}">
    <tr><td><c:out value="${entry.configLocation}"/></td><td><c:out value="${entry.configType}"/></td></tr>
  </c:forEach>
</table>
<form method="post" action="controller">
  <input type="hidden" name="EventHandlerClass" value="${handler}"/>
  <input type="hidden" name="action" value="commit"/>
  <p>Version <input name="version"/> Description <input name="description" size="60"/>
    <input type="submit" value="Commit"/></p>
</form>
</c:when>
<c:otherwise><p>Nothing is staged.</p></c:otherwise>
</c:choose>
<h3>Committed versions</h3>
<form method="post" action="controller">
  <input type="hidden" name="EventHandlerClass" value="${handler}"/>
  <input type="hidden" name="action" value="rollback"/>
  <table border="1">
    <tr><th></th><th>Version</th><th>Description</th><th>Time (ms)</th><th>Rolls back</th><th>Locations</th></tr>
    <c:forEach var="change" items="${previousChanges}">
      <tr><td><input type="checkbox" name="versions" value="<c:out value='${change.version}'/>"/></td>
        <td><c:out value="${change.version}"/></td><td><c:out value="${change.description}"/></td>
        <td><c:out value="${change.timestamp}"/></td><td><c:out value="${change.rollbackVersions}"/></td>
        <td><c:forEach var="entry" items="${change.changeLogEntries}"><c:out value="${entry.configLocation}"/> </c:forEach></td></tr>
    </c:forEach>
  </table>
  <p><input type="submit" value="Roll back the selected versions"/></p>
</form>
</body>
</html>
