/*
 * Adds a temporary appender to the root logger at DEBUG level and checks the tag on each "Client
 * request" log line. The tag is Anonymous before any session exists, the session id once the
 * cookie is sent back, and the user's name once a "user" attribute is set on that session. The
 * finally block restores the logger's level and removes the appender.
 */
package com.bt.platform.web.utils.filters.log;

import static org.junit.Assert.assertTrue;

import com.bt.platform.domain.model.User;
import com.bt.platform.web.TestWebApp;

import java.io.StringWriter;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.WriterAppender;
import org.junit.Test;

public class LoggingFilterTest {

    private static final String PAGE = "/servlet/controller?EventName=HealthMonitoring";

    @Test
    public void eachRequestLineCarriesUserSessionOrAnonymous() throws Exception {
        Logger root = Logger.getRootLogger();
        StringWriter out = new StringWriter();
        // Reuses the layout of the appender named "console", so captured lines have the same
        // format as real log output.
        WriterAppender appender = new WriterAppender(root.getAppender("console").getLayout(), out);
        Level level = root.getLevel();
        root.addAppender(appender);
        root.setLevel(Level.DEBUG);
        try {
            // no session yet: the controller creates one
            TestWebApp.Response first = TestWebApp.get(PAGE);
            assertTrue(out.toString(), out.toString().contains("[Anonymous] - Client request"));

            String cookie = first.cookie.split(";")[0];
            // Takes the value after '=' and drops everything from the first dot. For example,
            // "JSESSIONID=abc.n0" gives "abc", which is the id the log line and the session
            // handler use.
            String sessionId = cookie.substring(cookie.indexOf('=') + 1).replaceAll("\\..*", "");
            TestWebApp.send("GET", PAGE, null, null, cookie);
            assertTrue(out.toString(), out.toString().contains("[" + sessionId + "] - Client request"));

            // Sets the attribute directly on the server-side session; `User` is implemented by a
            // lambda returning "alice".
            TestWebApp.console().getSessionHandler().getSession(sessionId).setAttribute("user", (User) () -> "alice");
            TestWebApp.send("GET", PAGE, null, null, cookie);
            assertTrue(out.toString(), out.toString().contains("[alice] - Client request"));
        } finally {
            root.setLevel(level);
            root.removeAppender(appender);
        }
    }
}
