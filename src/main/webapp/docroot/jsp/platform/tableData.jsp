<%@ page contentType="text/html;charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<html>
<head><title>DB report</title></head>
<body>
<h2>DB report</h2>
<p><c:out value="${Message}"/></p>
<p class="error"><c:out value="${errorMessage}"/></p>
<c:if test="${showform}">
<form method="post" action="controller">
  <input type="hidden" name="EventHandlerClass" value="com.bt.platform.web.tools.diagnostic.handlers.DBReportHandler"/>
  <textarea name="sqlquery" rows="4" cols="90"><c:out value="${lastSQL}"/></textarea>
  <p><input type="submit" value="Run"/></p>
</form>
</c:if>
<c:if test="${not empty columns}">
<table border="1">
  <tr><c:forEach var="column" items="${columns}"><th><c:out value="${column}"/></th></c:forEach></tr>
  <c:forEach var="row" items="${data}">
    <tr>
      <c:choose>
        <c:when test="${row.getClass().array}"><c:forEach var="cell" items="${row}"><td><c:out value="${cell}"/></td></c:forEach></c:when>
        <c:otherwise><td><c:out value="${row}"/></td></c:otherwise>
      </c:choose>
    </tr>
  </c:forEach>
</table>
</c:if>
</body>
</html>
