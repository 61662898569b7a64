<%@ page contentType="text/html;charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<c:set var="handler" value="com.bt.platform.web.tools.diagnostic.handlers.FailedEventHandler"/>
<html>
<head><title>Stored events</title></head>
<body>
<h2>Stored events</h2>
<p><c:out value="${Message}"/></p>
<p class="error"><c:out value="${errorMessage}"/></p>
<form method="get" action="controller">
  <input type="hidden" name="EventHandlerClass" value="${handler}"/>
  <input type="hidden" name="formAction" value="search"/>
  <table>
    <tr><th>Process</th><td><select name="pname"><option value="">(any)</option>
      <c:forEach var="name" items="${processNames}"><option <c:if test="${name == param.pname}">selected</c:if>><c:out value="${name}"/></option></c:forEach>
      </select></td></tr>
    <tr><th>Instance id</th><td><input name="pId"/> <select name="pIdMatchType"><option value="">equals</option><option>like</option>
      <option value="in">in (comma separated)</option></select></td></tr>
    <tr><th>Event</th><td><input name="eventName" list="events"/>
      <datalist id="events"><c:forEach var="e" items="${eventNames}"><option><c:out value="${e}"/></option></c:forEach></datalist></td></tr>
    <tr><th>Status</th><td><select name="eventStatus"><option value="">(any)</option><option selected>FAILED</option><option>PROCESSED</option></select></td></tr>
    <tr><th>Created from / to (dd-MM-yyyy HH:mm:ss)</th><td><input name="createdStartdate"/> <input name="createdEnddate"/></td></tr>
  </table>
  <input type="submit" value="Search"/>
</form>
<form method="get" action="controller">
  <input type="hidden" name="EventHandlerClass" value="${handler}"/>
  <input type="hidden" name="formAction" value="viewDetail"/>
  Event id <input name="eventId"/> <input type="submit" value="View"/>
</form>
</body>
</html>
