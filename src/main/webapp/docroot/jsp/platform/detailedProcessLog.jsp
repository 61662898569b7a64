<%@ page contentType="text/html;charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="fmt" uri="http://java.sun.com/jsp/jstl/fmt" %>
<fmt:setLocale value="en"/>
<html>
<head><title>Process instance log</title></head>
<body>
<h2>Process instance <c:out value="${QueriedProcessInstanceID}"/></h2>
<p><c:out value="${Message}"/></p>
<p class="error"><c:out value="${errorMessage}"/></p>
<jsp:useBean id="time" class="java.util.Date"/>
<c:forEach var="p" items="${sessionScope.ListOfProcess}">
<h3><c:out value="${p.key}"/> (<c:out value="${p.value.processName}"/>)</h3>
<table border="1">
<tr><th>Time</th><th>Type</th><th>Name</th><th>Input event</th><th>Output event</th><th>Child instance</th></tr>
<c:forEach var="s" items="${p.value.processStateList}">
  <c:set target="${time}" property="time" value="${s.timeStartedSystemTimeMillisecs}"/>
  <tr><td><fmt:formatDate value="${time}" pattern="yyyy-MM-dd HH:mm:ss,SSS"/></td><td><c:out value="${s.processStateType}"/></td><td><c:out value="${s.processStateName}"/></td>
    <td><c:out value="${s.inputEventName}"/></td><td><c:out value="${s.outputEventName}"/></td><td><c:out value="${s.processId}"/></td></tr>
</c:forEach>
</table>
</c:forEach>
</body>
</html>
