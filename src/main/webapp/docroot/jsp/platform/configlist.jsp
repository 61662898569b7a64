<%@ page contentType="text/html;charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<c:set var="handler" value="com.bt.platform.web.tools.diagnostic.handlers.ConfigEditorHandler"/>
<html>
<head><title>Configuration</title></head>
<body>
<h2>Configuration</h2>
<p><c:out value="${Message}"/></p>
<p class="error"><c:out value="${errorMessage}"/></p>
<p>Install root: <c:out value="${installroot}"/></p>
<p>
  <c:forEach var="type" items="fileproc,fileevent,filerule,xmlmapping,dbrule,dbprocess">
    <c:url var="list" value="controller"><c:param name="EventHandlerClass" value="${handler}"/><c:param name="configType" value="${type}"/></c:url>
    <a href="${list}"><c:out value="${type}"/></a> |
  </c:forEach>
  <a href="controller?EventHandlerClass=com.bt.platform.web.tools.diagnostic.handlers.ConfigurationChangeEventHandler">staged changes</a>
</p>
<c:if test="${not empty configLocations}">
<ul>
  <c:forEach var="location" items="${configLocations}">
    <c:url var="edit" value="controller"><c:param name="EventHandlerClass" value="${handler}"/>
      <c:param name="configLocation" value="${location}"/><c:param name="EditFile" value="EditFile"/>
      <c:param name="scheme" value="${configType}"/><c:param name="configType" value="${configType}"/></c:url>
    <li><a href="${edit}"><c:out value="${location}"/></a></li>
  </c:forEach>
</ul>
</c:if>
<h3>Edit a file under the install root</h3>
<form method="get" action="controller">
  <input type="hidden" name="EventHandlerClass" value="${handler}"/>
  <input type="hidden" name="EditFile" value="EditFile"/>
  <p>Location <input name="configLocation" size="60"/>
    Scheme (fileproc, fileevent, filerule, xmlmapping) <input name="scheme" value="<c:out value='${configType}'/>"/></p>
  <p>Install root <input name="installroot" value="<c:out value='${installroot}'/>" size="60"/>
    Changes root <input name="changesroot" size="60"/></p>
  <p><input type="submit" value="Edit"/></p>
</form>
<h3>Store a definition in the database</h3>
<form method="post" action="controller">
  <input type="hidden" name="EventHandlerClass" value="${handler}"/>
  <p>Location <input name="configLocation" size="60"/>
    Scheme (dbrule, dbprocess) <input name="scheme" value="<c:out value='${configType}'/>"/>
    <label><input type="checkbox" name="UpdateFS" value="1"/> also write the file</label></p>
  <p><textarea name="configXML" rows="12" cols="100"></textarea></p>
  <p><input type="submit" value="Store and reload"/></p>
</form>
<form method="post" action="controller">
  <input type="hidden" name="EventHandlerClass" value="${handler}"/>
  <input type="hidden" name="configLocation" value="all"/>
  <p>Write the stored definitions to files:
    <input type="submit" name="ExportAllRules" value="Export all rules"/>
    <input type="submit" name="ExportAllProc" value="Export all processes"/></p>
</form>
</body>
</html>
