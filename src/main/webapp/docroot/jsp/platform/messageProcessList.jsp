<%@ page contentType="text/html;charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="fmt" uri="http://java.sun.com/jsp/jstl/fmt" %>
<fmt:setLocale value="en"/>
<html>
<head><title>Messages by process instance</title></head>
<body>
<h2>Messages by process instance</h2>
<p><c:out value="${Message}"/></p>
<p class="error"><c:out value="${errorMessage}"/></p>
<table border="1">
<tr><th>Instance id</th><th>Channel</th><th>Time</th><th>File</th></tr>
<c:forEach var="p" items="${sessionScope.ProcessMapOutput}">
<c:forEach var="m" items="${p.value.messageList}">
  <c:url var="read" value="controller"><c:param name="EventHandlerClass" value="${param.EventHandlerClass}"/><c:param name="FileToBeRead" value="${m.file.path}"/></c:url>
  <tr><td><c:out value="${p.key}"/></td><td><c:out value="${m.channelID}"/></td><td><fmt:formatDate value="${m.msgDate}" pattern="dd-MM-yyyy HH:mm:ss"/></td>
    <td><a href="${read}"><c:out value="${m.file.name}"/></a></td></tr>
</c:forEach>
</c:forEach>
</table>
</body>
</html>
