<%@ page contentType="text/html;charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<html>
<head><title>Reload classes</title></head>
<body>
<h2>Reload classes</h2>
<p><c:out value="${Message}"/></p>
<p class="error"><c:out value="${errorMessage}"/></p>
<c:if test="${not empty IsFailed}"><p>IsFailed: ${IsFailed}</p></c:if>
<p>Upload changed .class files of loaded classes; their new method bodies take effect at once.</p>
<form method="post" enctype="multipart/form-data"
      action="${pageContext.request.contextPath}/servlet/controller?EventHandlerClass=com.bt.platform.web.tools.diagnostic.handlers.ReloadClassEventHandler">
  <input type="file" name="classFile" multiple="multiple"/>
  <input type="submit" value="Reload"/>
</form>
</body>
</html>
