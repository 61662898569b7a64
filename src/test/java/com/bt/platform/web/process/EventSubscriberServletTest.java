/*
 * Posts order events as XML to the event subscriber at /events/order and checks their effect in
 * the database, in the message files on disk and in the HTTP reply. state opens its own Hibernate
 * session, which works because the test shares its classes with the webapp. Each test builds a new
 * instance id from System.nanoTime, so repeated runs do not collide.
 */
package com.bt.platform.web.process;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.bt.platform.services.persistence.hibernate.HibernateSessionManager;
import com.bt.platform.web.TestWebApp;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.stream.Stream;

import org.hibernate.Session;
import org.junit.Test;

public class EventSubscriberServletTest {

    static TestWebApp.Response post(String query, String body) throws Exception {
        return TestWebApp.send("POST", "/events/order" + query, "text/xml", body.getBytes(StandardCharsets.UTF_8), null);
    }

    /**
     * Returns the toState of the instance's last transition, or null when no row has that instance
     * id.
     */
    static String state(String id) {
        try (Session session = HibernateSessionManager.getSessionFactory().openSession()) {
            return (String) session.createQuery("select p.lastStateTransition.toState from ProcessRuntimeC p where p.processInstanceId = :id")
                    .setParameter("id", id).uniqueResult();
        }
    }

    @Test
    public void aPostedBodyMovesItsOrderAndIsWrittenUnderItsChannel() throws Exception {
        String id = "H" + System.nanoTime();
        assertEquals(200, post("", "<OrderReceived id=\"" + id + "\"/>").code);
        assertEquals("Approved", state(id));
        // The posted body must be written below platform.home/messages, in a folder named after
        // its channel. The file name starts with Msg_, then the id, then an underscore, and the
        // file ends with a blank line followed by the body.
        try (Stream<Path> files = Files.walk(Paths.get(System.getProperty("platform.home"), "messages"))) {
            Path file = files.filter(p -> p.getFileName().toString().startsWith("Msg_" + id + "_")).findFirst().get();
            assertEquals("OrderChannel", file.getParent().getFileName().toString());
            assertTrue(new String(Files.readAllBytes(file), StandardCharsets.UTF_8).endsWith("\n\n<OrderReceived id=\"" + id + "\"/>"));
        }

        // With redirect=true, the ForwardUrl is sent back as a 302 instead of being forwarded to.
        TestWebApp.Response r = post("?redirect=true&ForwardUrl=/done.html", "<OrderShipped id=\"" + id + "\"/>");
        assertEquals(302, r.code);
        assertTrue(r.location, r.location.endsWith("/done.html"));
        assertEquals("End", state(id));
        // Once the instance has reached End, a further event it cannot take gives 500.
        assertEquals(500, post("", "<OrderLost id=\"" + id + "\"/>").code);
    }

    @Test
    public void forwardsButNotIntoWebInf() throws Exception {
        String body = post("?ForwardUrl=/docroot/jsp/platform/errorOccurred.jsp", "<OrderReceived id=\"F" + System.nanoTime() + "\"/>").body;
        assertTrue(body, body.contains("An error occurred"));
        // A ForwardUrl inside WEB-INF is not followed: the reply is 200 with an empty body, so the
        // descriptor is never served.
        TestWebApp.Response r = post("?ForwardUrl=/WEB-INF/web.xml", "<OrderReceived id=\"W" + System.nanoTime() + "\"/>");
        assertEquals(200, r.code);
        assertEquals("", r.body);
    }
}
