<%@ page contentType="text/html;charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="rule" uri="/WEB-INF/tld/rules.tld" %>
<rule:evaluateRule ruleRepository="config/rules/PageRules.xml" ruleName="Greeting">
  <rule name="Shout"><action>_pageContext.setAttribute("shout", _pageContext.getAttribute("greeting").toUpperCase());</action></rule>
</rule:evaluateRule>
<p><c:out value="${greeting}"/></p>
<p><c:out value="${shout}"/></p>
