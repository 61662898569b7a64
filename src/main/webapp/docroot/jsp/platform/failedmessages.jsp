<%@ page contentType="text/html;charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<html>
<head><title>Failed external messages</title></head>
<body>
<h2>Failed external messages</h2>
<p><c:out value="${Message}"/></p>
<p class="error"><c:out value="${errorMessage}"/></p>
<form method="post" action="?EventHandlerClass=com.bt.platform.web.tools.diagnostic.handlers.FailedExternalSystemMessageHandler">
  <p>Channel <select name="channelName"><option value="">(all)</option>
    <c:forEach var="name" items="${channels}"><option <c:if test="${name == channelName}">selected</c:if>><c:out value="${name}"/></option></c:forEach>
  </select>
  Process <select name="processName"><option value="">(all)</option>
    <c:forEach var="name" items="${processNames}"><option <c:if test="${name == processName}">selected</c:if>><c:out value="${name}"/></option></c:forEach>
  </select>
  Instance <input name="processInstanceId" value="<c:out value='${processInstanceId}'/>"/>
  Last <input name="lastN" size="4" value="<c:out value='${param.lastN}'/>"/>
  <select name="lastNscale">
    <option value="1">minutes</option>
    <option value="60" <c:if test="${param.lastNscale == '60'}">selected</c:if>>hours</option>
    <option value="1440" <c:if test="${param.lastNscale == '1440'}">selected</c:if>>days</option>
  </select>
  <button name="formEvent" value="fetchFailedMessages">Fetch</button></p>
  <c:if test="${failedMessages != null}">
  <table border="1">
    <tr><th></th><th>Id</th><th>Channel</th><th>Process</th><th>Instance</th><th>Failed at</th><th>Request</th></tr>
    <c:forEach var="m" items="${failedMessages}">
      <c:url var="link" value="controller"><c:param name="EventHandlerClass" value="com.bt.platform.web.tools.diagnostic.handlers.FailedExternalSystemMessageHandler"/><c:param name="formEvent" value="fetchRequestData"/><c:param name="messageId" value="${m.id}"/></c:url>
      <tr><td><input type="checkbox" name="messageIds" value="${m.id}"/></td><td>${m.id}</td>
        <td><c:out value="${m.channelName}"/></td><td><c:out value="${m.processName}"/></td>
        <td><c:out value="${m.processInstanceId}"/></td><td><c:out value="${m.failureTime.time}"/></td>
        <td><a href="${link}">view</a></td></tr>
    </c:forEach>
  </table>
  <p><button name="formEvent" value="ResubmitFailedMessages">Resubmit selected</button></p>
  </c:if>
</form>
</body>
</html>
