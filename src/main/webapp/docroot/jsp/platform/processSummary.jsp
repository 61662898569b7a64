<%@ page contentType="text/html;charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<html>
<head><title>Process summary</title></head>
<body>
<h2>Processes by state</h2>
<p><c:out value="${Message}"/></p>
<p class="error"><c:out value="${errorMessage}"/></p>
<table border="1">
  <tr><th>State(Process)</th><th>Instances</th></tr>
  <c:forEach var="entry" items="${stateSummary}">
    <tr><td><c:out value="${entry.key}"/></td><td><c:out value="${entry.value}"/></td></tr>
  </c:forEach>
</table>
<p><a href="controller?EventHandlerClass=com.bt.platform.web.tools.diagnostic.handlers.ProcessConsoleHandler">Filter</a></p>
</body>
</html>
