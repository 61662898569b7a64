<%@ page contentType="text/html;charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<html>
<head><title>JVM threads</title></head>
<body>
<h2>Threads: ${jvmthreaddetails.threadCount}</h2>
<table border="1">
  <tr><th>Id</th><th>Name</th><th>State</th><th>Blocked</th><th>Lock</th><c:if test="${jvmthreaddetails.withStacks}"><th>Stack</th></c:if></tr>
  <c:forEach var="t" items="${jvmthreaddetails.threads}">
    <tr><td>${t.threadId}</td><td><c:out value="${t.threadName}"/></td><td>${t.threadState}</td>
      <td>${t.blockedCount}</td><td><c:out value="${t.lockName}"/></td>
      <c:if test="${jvmthreaddetails.withStacks}">
        <td><pre><c:forEach var="f" items="${t.stackTrace}"><c:out value="${f}"/>
</c:forEach></pre></td>
      </c:if></tr>
  </c:forEach>
</table>
</body>
</html>
