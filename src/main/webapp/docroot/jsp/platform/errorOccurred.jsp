<%@ page contentType="text/html;charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<html>
<head><title>Error</title></head>
<body>
<h2>An error occurred</h2>
<p class="error"><c:out value="${errorMessage}"/></p>
<c:if test="${not empty Message}"><p><c:out value="${Message}"/></p></c:if>
<p><a href="<c:out value='${returnURL}'/>">Back</a></p>
</body>
</html>
