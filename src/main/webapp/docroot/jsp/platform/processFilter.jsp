<%@ page contentType="text/html;charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<c:set var="handler" value="com.bt.platform.web.tools.diagnostic.handlers.ProcessConsoleHandler"/>
<html>
<head><title>Process console</title></head>
<body>
<h2>Process console</h2>
<p><c:out value="${Message}"/></p>
<p class="error"><c:out value="${errorMessage}"/></p>
<p><a href="controller?EventHandlerClass=${handler}&amp;showsummary=1">Summary by state</a>
  | Engine: <a href="controller?EventHandlerClass=${handler}&amp;processexecengineaction=suspend">suspend</a>
  <a href="controller?EventHandlerClass=${handler}&amp;processexecengineaction=resume">resume</a>
  <a href="controller?EventHandlerClass=${handler}&amp;processexecengineaction=shutdown">shut down</a></p>
<form method="get" action="controller">
  <input type="hidden" name="EventHandlerClass" value="${handler}"/>
  States and events of <select name="processName">
    <c:forEach var="name" items="${processNames}"><option <c:if test="${name == param.processName}">selected</c:if>><c:out value="${name}"/></option></c:forEach>
  </select> <input type="submit" value="Show"/>
</form>
<form method="get" action="controller">
  <input type="hidden" name="EventHandlerClass" value="${handler}"/>
  <input type="hidden" name="processFilters" value="1"/>
  <table>
    <tr><th>Process</th><td><select name="pname"><option value="">(any)</option>
      <c:forEach var="name" items="${processNames}"><option><c:out value="${name}"/></option></c:forEach></select></td></tr>
    <tr><th>Instance id</th><td><input name="pId"/> <select name="pIdMatchType"><option value="">equals</option><option>like</option>
      <option value="in">in (comma separated)</option></select></td></tr>
    <tr><th>Alive</th><td><select name="curalive"><option value="">(any)</option><option>Yes</option><option>No</option></select></td></tr>
    <tr><th>Started (alive) or ended (not alive) within the last</th><td><input name="runningsince" size="4"/>
      <select name="processtimescale"><option value="1">minutes</option><option value="60">hours</option><option value="1440">days</option></select>
      before end date (dd-MM-yyyy HH:mm:ss, not alive only) <input name="enddate"/></td></tr>
    <tr><th>In state</th><td><select name="procstate"><option value="">(any)</option>
      <c:forEach var="node" items="${stateNodes}"><option><c:out value="${node.name}"/></option></c:forEach></select>
      since the last <input name="instatesince" size="4"/>
      <select name="statetimescale"><option value="1">minutes</option><option value="60">hours</option><option value="1440">days</option></select></td></tr>
    <tr><th>Last event</th><td><select name="lastevent"><option value="">(any)</option>
      <c:forEach var="e" items="${eventNames}"><option><c:out value="${e}"/></option></c:forEach></select></td></tr>
    <tr><th>Created from / to (dd-MM-yyyy HH:mm:ss)</th><td><input name="createdStartdate"/> <input name="createdEnddate"/></td></tr>
    <tr><th>As XML</th><td><input type="checkbox" name="asxml" value="1"/> with details <input type="checkbox" name="incldetails" value="1"/></td></tr>
  </table>
  <input type="submit" value="Filter"/>
</form>
<form method="get" action="controller">
  <input type="hidden" name="EventHandlerClass" value="${handler}"/>
  Details of instance <input name="detailsfor"/> <input type="submit" value="Show"/>
</form>
</body>
</html>
