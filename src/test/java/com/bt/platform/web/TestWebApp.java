/*
 * Starts one embedded Jetty server, lazily, with the console webapp from src/main/webapp at the
 * root and the example webapp at /example, and gives the tests a small HTTP client for it. Every
 * request goes through url, which calls console first. Whichever test runs first therefore boots
 * the server, and all later calls reuse it. A test override descriptor is layered over the
 * console's web.xml. send makes one request without following redirects and gathers the code,
 * selected headers and body into a Response.
 */
package com.bt.platform.web;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.handler.ContextHandlerCollection;
import org.eclipse.jetty.webapp.Configuration;
import org.eclipse.jetty.webapp.WebAppContext;

/**
 * The console webapp (src/main/webapp with its web.xml) at "/" and the example webapp
 * (example/webapp) at "/example" on an embedded Jetty, started once for all tests, and a small
 * HTTP client.
 */
public final class TestWebApp {

    /**
     * Stays null until the first console call; nothing here stops or replaces it afterwards, so
     * every test in the JVM shares the server and its state.
     */
    private static Server server;

    private static WebAppContext console;

    private TestWebApp() {
    }

    /**
     * Synchronized so that two concurrent first calls cannot build two servers. Port 0 lets Jetty
     * choose a free port, which url reads back. AnnotationConfiguration is inserted before
     * JettyWebXmlConfiguration in the server's default configuration list, and the override
     * descriptor is added before start.
     */
    public static synchronized WebAppContext console() throws Exception {
        if (server == null) {
            server = new Server(0);
            Configuration.ClassList.setServerDefault(server).addBefore(
                    "org.eclipse.jetty.webapp.JettyWebXmlConfiguration",
                    "org.eclipse.jetty.annotations.AnnotationConfiguration");
            console = webapp("src/main/webapp", "/");
            console.addOverrideDescriptor("src/test/resources/override-web.xml");
            server.setHandler(new ContextHandlerCollection(console, webapp("example/webapp", "/example")));
            server.start();
        }
        return console;
    }

    /**
     * Parent loader priority makes each webapp load classes from the test classpath first, so the
     * tests share classes and static state, such as session factories and caches, with the running
     * webapps. The include pattern limits the container jars Jetty scans to the JSTL and
     * apache-jsp jars.
     */
    static WebAppContext webapp(String dir, String contextPath) {
        WebAppContext context = new WebAppContext(dir, contextPath);
        context.setParentLoaderPriority(true);
        context.setAttribute("org.eclipse.jetty.server.webapp.ContainerIncludeJarPattern",
                ".*/jstl-[^/]*\\.jar$|.*/apache-jsp-[^/]*\\.jar$");
        return context;
    }

    /**
     * Calling console first ensures the server is started before its port is read.
     */
    public static String url(String path) throws Exception {
        console();
        return "http://localhost:" + server.getURI().getPort() + path;
    }

    public static Response get(String path) throws Exception {
        return send("GET", path, null, null, null);
    }

    /** Posts the name/value pairs as a form. */
    public static Response post(String path, String... pairs) throws Exception {
        // The pairs alternate name and value, so an odd count throws on the last name. Each part
        // is URL-encoded as UTF-8 and joined with &; for example ("a", "x y", "b", "1") gives
        // a=x+y&b=1.
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < pairs.length; i += 2) {
            sb.append(i > 0 ? "&" : "").append(URLEncoder.encode(pairs[i], "UTF-8")).append('=')
                    .append(URLEncoder.encode(pairs[i + 1], "UTF-8"));
        }
        return send("POST", path, "application/x-www-form-urlencoded", sb.toString().getBytes(StandardCharsets.UTF_8), null);
    }

    public static Response send(String method, String path, String contentType, byte[] body, String cookie)
            throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url(path)).openConnection();
        c.setRequestMethod(method);
        // Redirects are not followed, so tests can assert a 302 and its Location header
        // themselves.
        c.setInstanceFollowRedirects(false);
        if (cookie != null) {
            c.setRequestProperty("Cookie", cookie);
        }
        // With no body, no output stream is opened and no Content-Type is set; this is how get
        // sends a plain request.
        if (body != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", contentType);
            try (OutputStream out = c.getOutputStream()) {
                out.write(body);
            }
        }
        Response r = new Response();
        r.code = c.getResponseCode();
        r.contentType = c.getContentType();
        r.location = c.getHeaderField("Location");
        r.cookie = c.getHeaderField("Set-Cookie");
        // HttpURLConnection throws from getInputStream for status 400 and above, so those bodies
        // are read from the error stream instead. That stream can be null, and a null stream
        // becomes an empty body.
        InputStream in = r.code < 400 ? c.getInputStream() : c.getErrorStream();
        r.body = in == null ? "" : read(in);
        return r;
    }

    /**
     * Reads the stream to its end in 8 KB chunks, closes it, and decodes the bytes as UTF-8
     * whatever charset the response declared.
     */
    static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) != -1;) {
            out.write(buf, 0, n);
        }
        in.close();
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    public static class Response {
        public int code;
        public String body;
        public String contentType;
        public String location;
        public String cookie;

        /**
         * Joins the code and body with a space, the same shape that RequestProcessorTest.send
         * returns.
         */
        public String toString() {
            return code + " " + body;
        }
    }
}
