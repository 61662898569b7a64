<%@ page contentType="text/html;charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<html>
<head><title>Execute rules</title></head>
<body>
<h2>Execute rules</h2>
<p><c:out value="${Message}"/></p>
<p class="error"><c:out value="${errorMessage}"/></p>
<form method="post" action="?EventHandlerClass=com.bt.platform.web.tools.diagnostic.handlers.ExecuteRuleEventHandler">
  <p>Rule XML<br/><textarea name="ruleExpression" rows="12" cols="100"><c:out value="${param.ruleExpression}"/></textarea></p>
  <p>Attributes (name=value lines)<br/><textarea name="ruleAttrs" rows="4" cols="100"><c:out value="${param.ruleAttrs}"/></textarea></p>
  <p><button name="formEvent" value="ExecuteRuleEvent">Execute</button></p>
  <p>Rule file under install.root <input name="ruleFileName" value="<c:out value='${param.ruleFileName}'/>"/>
    <button name="formEvent" value="SaveEvent">Save</button></p>
</form>
<c:if test="${not empty resultAttrs}">
  <h3>Attributes after the run</h3>
  <pre><c:out value="${resultAttrs}"/></pre>
</c:if>
</body>
</html>
