<%@ page contentType="text/html;charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<html>
<head><title>Response</title></head>
<body>
<h2>Response</h2>
<pre><c:out value="${responseXml}"/></pre>
<p><a href="index.html">Back</a></p>
</body>
</html>
