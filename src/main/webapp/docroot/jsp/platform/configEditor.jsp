<%@ page contentType="text/html;charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<html>
<head><title>Edit configuration</title></head>
<body>
<h2>Edit <c:out value="${configLocation}"/></h2>
<p><c:out value="${Message}"/></p>
<p class="error"><c:out value="${errorMessage}"/></p>
<p>Install root: <c:out value="${installroot}"/></p>
<form method="post" action="controller">
  <input type="hidden" name="EventHandlerClass" value="com.bt.platform.web.tools.diagnostic.handlers.ConfigEditorHandler"/>
  <input type="hidden" name="EditFile" value="<c:out value='${EditFile}'/>"/>
  <input type="hidden" name="configLocation" value="<c:out value='${configLocation}'/>"/>
  <input type="hidden" name="scheme" value="<c:out value='${scheme}'/>"/>
  <input type="hidden" name="configType" value="<c:out value='${configType}'/>"/>
  <%-- configXML comes with its entities escaped by the handler: it is printed as it is. --%>
  <p><textarea name="configXML" rows="30" cols="120">${configXML}</textarea></p>
  <p><label><input type="checkbox" name="UpdateDB" value="1"/> also store in the database and reload</label></p>
  <p><input type="submit" value="Stage the change"/></p>
</form>
</body>
</html>
