<%@ page contentType="text/html;charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<c:set var="channels" value="<%= com.bt.platform.services.transport.jms.JMSUtils.getChannelManager().getAllChannels() %>"/>
<html>
<head><title>Post a JMS message</title></head>
<body>
<h2>Post a JMS message</h2>
<p><c:out value="${Message}"/></p>
<p class="error"><c:out value="${errorMessage}"/></p>
<form method="post" action="?EventHandlerClass=com.bt.platform.web.tools.diagnostic.handlers.PostJMSMessageHandler">
  <p>Channel <select name="channelName">
    <c:forEach var="channel" items="${channels}">
      <option <c:if test="${channel == param.channelName}">selected</c:if>><c:out value="${channel}"/></option>
    </c:forEach>
  </select></p>
  <p>Headers (name=value lines)<br/><textarea name="headers" rows="4" cols="100"><c:out value="${param.headers}"/></textarea></p>
  <p>XML content<br/><textarea name="xmlContent" rows="12" cols="100"><c:out value="${param.xmlContent}"/></textarea></p>
  <p><input type="submit" value="Send"/></p>
</form>
</body>
</html>
