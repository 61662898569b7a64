<%@ page contentType="text/html;charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<html>
<head><title>Post an MQ message</title></head>
<body>
<h2>Post an MQ message</h2>
<p><c:out value="${Message}"/></p>
<p class="error"><c:out value="${errorMessage}"/></p>
<form method="post" action="?EventHandlerClass=com.bt.platform.web.tools.diagnostic.handlers.PostMQMessageHandler">
  <p>Host <input name="host" value="<c:out value='${MQRequest.host}'/>"/>
    Port <input name="port" value="<c:out value='${MQRequest.port}'/>"/></p>
  <p>Queue manager <input name="queueMgrName" value="<c:out value='${MQRequest.queueManagerName}'/>"/>
    Queue <input name="queueName" value="<c:out value='${MQRequest.queueName}'/>"/>
    Server channel <input name="serverChannel" value="<c:out value='${MQRequest.serverChannelName}'/>"/></p>
  <p>Headers (name=value lines)<br/><textarea name="headers" rows="4" cols="100"><c:out value="${param.headers}"/></textarea></p>
  <p>XML content<br/><textarea name="xmlContent" rows="12" cols="100"><c:out value="${param.xmlContent}"/></textarea></p>
  <p><input type="submit" value="Send"/></p>
</form>
</body>
</html>
