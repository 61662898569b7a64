<%@ page contentType="text/html;charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<html>
<head><title>In-memory processes</title></head>
<body>
<h2>In-memory processes</h2>
<p><c:out value="${Message}"/></p>
<p class="error"><c:out value="${errorMessage}"/></p>
<c:forEach var="def" items="${ProcessDefs}">
  <h3><c:out value="${def.processName}"/></h3>
  <c:set var="instances" value="${ProcessesByProcessName[def.processName]}"/>
  <c:choose>
    <c:when test="${empty instances}"><p>No live instances.</p></c:when>
    <c:otherwise>
      <table border="1">
        <tr><th>Instance id</th><th>State</th><th>Started</th><th>Model</th></tr>
        <c:forEach var="p" items="${instances}">
          <tr><td><c:out value="${p.processInstanceId}"/></td><td><c:out value="${p.currentState}"/></td>
              <td><c:out value="${p.startDate.time}"/></td><td><c:out value="${p.model}"/></td></tr>
        </c:forEach>
      </table>
    </c:otherwise>
  </c:choose>
</c:forEach>
<c:if test="${empty ProcessDefs}"><p>No process runs in memory.</p></c:if>
</body>
</html>
