<%@ page contentType="text/html;charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<html>
<head><title>JVM health</title></head>
<body>
<h2>JVM health</h2>
<p><c:out value="${Message}"/></p>
<c:set var="jvm" value="${jvmruntime}"/>
<table border="1">
  <tr><th>Snapshot time</th><td>${jvm.snapshotTimeStr}</td></tr>
  <tr><th>Server up time</th><td>${jvm.serverUpTimeStr}</td></tr>
  <tr><th>Architecture</th><td>${jvm.systemArch}</td></tr>
  <tr><th>OS</th><td>${jvm.OSName}</td></tr>
  <tr><th>Heap (max / initial / used / committed)</th>
      <td>${jvm.heapSizeMax} / ${jvm.heapSizeInitial} / ${jvm.heapSizeUsed} / ${jvm.heapSizeCommitted}</td></tr>
  <tr><th>Non-heap (max / initial / used / committed)</th>
      <td>${jvm.nonHeapSizeMax} / ${jvm.nonHeapSizeInitial} / ${jvm.nonHeapSizeUsed} / ${jvm.nonHeapSizeCommitted}</td></tr>
  <tr><th>GC count / total ms / per minute</th><td>${jvm.GCCount} / ${jvm.GCTime} / ${jvm.GCFrequency}</td></tr>
  <tr><th>Threads (total / daemon / peak)</th><td>${jvm.threadCount} / ${jvm.daemonThreadCount} / ${jvm.peakThreadCount}</td></tr>
</table>
<h3>Health</h3>
<c:choose>
  <c:when test="${not empty HeapStatusGood}">
    <table border="1">
      <tr><th>Heap usage OK</th><td>${HeapStatusGood}</td></tr>
      <tr><th>GC average time OK</th><td>${GCAvgTimeGood}</td></tr>
      <tr><th>GC frequency OK</th><td>${GCFreqGood}</td></tr>
      <tr><th>Thread count OK</th><td>${ThreadCntGood}</td></tr>
    </table>
  </c:when>
  <c:otherwise><p>Monitoring is not running.</p></c:otherwise>
</c:choose>
<p><a href="?EventHandlerClass=com.bt.platform.web.tools.diagnostic.handlers.HealthMonitoringHandler&amp;threaddetails=1">Threads</a>
 | <a href="?EventHandlerClass=com.bt.platform.web.tools.diagnostic.handlers.HealthMonitoringHandler&amp;threaddetails=1&amp;showdump=1&amp;stacksize=10">Thread dump</a>
 | <a href="?EventHandlerClass=com.bt.platform.web.tools.diagnostic.handlers.HealthMonitoringHandler&amp;request4xml=1">XML</a></p>
</body>
</html>
