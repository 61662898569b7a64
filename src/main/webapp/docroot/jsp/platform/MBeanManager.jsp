<%@ page contentType="text/html;charset=UTF-8" import="java.util.*,javax.management.*,java.lang.management.ManagementFactory" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="fn" uri="http://java.sun.com/jsp/jstl/functions" %>
<%
    // the handler gives the attributes' names; their current values are read from the bean
    ObjectName bean = new ObjectName((String) request.getAttribute("mbeanObjName"));
    Map<String, Object> values = new HashMap<String, Object>();
    for (MBeanAttributeInfo info : (MBeanAttributeInfo[]) request.getAttribute("attributeInfo")) {
        values.put(info.getName(), ManagementFactory.getPlatformMBeanServer().getAttribute(bean, info.getName()));
    }
    pageContext.setAttribute("values", values);
%>
<html>
<head><title>MBeans</title></head>
<body>
<h2>MBeans</h2>
<p><c:out value="${Message}"/></p>
<p class="error"><c:out value="${errorMessage}"/></p>
<p>Application mode: <c:out value="${appMode}"/></p>
<ul>
<c:forEach var="name" items="${allMBeans}">
  <c:url var="link" value="controller"><c:param name="EventHandlerClass" value="com.bt.platform.web.tools.diagnostic.handlers.MBeanManagerHandler"/><c:param name="mbeanObjName" value="${name}"/></c:url>
  <li><a href="${link}"><c:out value="${name}"/></a></li>
</c:forEach>
</ul>
<h3><c:out value="${mbeanObjName}"/></h3>
<form method="post" action="?EventHandlerClass=com.bt.platform.web.tools.diagnostic.handlers.MBeanManagerHandler">
  <input type="hidden" name="mbeanObjName" value="<c:out value='${mbeanObjName}'/>"/>
  <input type="hidden" name="updateBeans" value="true"/>
  <input type="hidden" name="nProperties" value="${fn:length(attributeInfo)}"/>
  <table border="1">
    <tr><th>Change</th><th>Attribute</th><th>Value</th></tr>
    <c:forEach var="a" items="${attributeInfo}" varStatus="s">
      <tr><td><input type="checkbox" name="updateRequired${s.index}" value="true"/></td>
        <td><c:out value="${a.name}"/><input type="hidden" name="attributeName${s.index}" value="<c:out value='${a.name}'/>"/></td>
        <td><input type="text" size="60" name="attributeValue${s.index}" value="<c:out value='${values[a.name]}'/>"/></td></tr>
    </c:forEach>
  </table>
  <input type="submit" value="Update ticked values"/>
</form>
<form method="post" action="?EventHandlerClass=com.bt.platform.web.tools.diagnostic.handlers.MBeanManagerHandler">
  <input type="hidden" name="mbeanObjName" value="<c:out value='${mbeanObjName}'/>"/>
  <input type="hidden" name="flushData" value="true"/>
  <input type="submit" value="Store (dynamic bean) or download the values"/>
</form>
</body>
</html>
