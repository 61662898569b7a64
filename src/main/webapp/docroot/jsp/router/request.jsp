<%@ page contentType="text/plain;charset=UTF-8" %>Routed <%= request.getMethod() %> request:
<%
    java.io.BufferedReader body = request.getReader();
    for (String line; (line = body.readLine()) != null;) {
        out.println(line);
    }
%>