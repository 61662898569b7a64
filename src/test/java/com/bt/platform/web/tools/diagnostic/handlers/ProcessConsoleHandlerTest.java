/*
 * Checks the stored-process console: summary counts, filters on name, id, liveness, time, state
 * and last event, XML output, instance details with a child, and suspending and resuming a single
 * instance and the whole engine. Orders are posted through the channel servlet, so instances are
 * created as a client would create them.
 */
package com.bt.platform.web.tools.diagnostic.handlers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.bt.platform.services.persistence.hibernate.HibernateSessionManager;
import com.bt.platform.web.TestWebApp;

import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.hibernate.Session;
import org.junit.Test;

public class ProcessConsoleHandlerTest {

    static final String HANDLER = "/servlet/controller?EventHandlerClass=" + ProcessConsoleHandler.class.getName();

    /** Posts the order event through the channel servlet, as a client does. */
    static void order(String event, String id) throws Exception {
        TestWebApp.send("POST", "/events/order", "text/xml", ("<" + event + " id=\"" + id + "\"/>").getBytes(StandardCharsets.UTF_8), null);
    }

    static String get(String query) throws Exception {
        return TestWebApp.get(HANDLER + query).body;
    }

    /**
     * Reads the count from the Approved(OrderProcess) summary row, and uses 0 when no such row
     * exists yet.
     */
    static long approvedOrders() throws Exception {
        Matcher m = Pattern.compile("Approved\\(OrderProcess\\)</td><td>(\\d+)").matcher(get("&showsummary=1"));
        return m.find() ? Long.parseLong(m.group(1)) : 0;
    }

    @Test
    public void filtersCountsAndDetailsOfTheStoredInstances() throws Exception {
        // The count is taken first, so other instances do not matter: only a stays Approved, while
        // b moves on to End.
        long approved = approvedOrders();
        String a = "C" + System.nanoTime(), b = a + "B";
        order("OrderReceived", a);
        order("OrderReceived", b);
        order("OrderShipped", b);
        assertEquals(approved + 1, approvedOrders());
        assertTrue(get("").contains("<option>OrderShipped</option>"));

        // "in" matches a comma list, and curalive=Yes keeps only a, since b has ended.
        String body = get("&processFilters=1&pname=OrderProcess&pIdMatchType=in&curalive=Yes&pId=" + a + "," + b);
        assertTrue(body, body.contains(">" + a + "</a>") && !body.contains(b));
        // "like" matches a fragment: b without its first letter ends in "B", which a does not
        // contain, so only b is found.
        body = get("&processFilters=1&pIdMatchType=like&curalive=No&runningsince=1&processtimescale=60&pId=" + b.substring(1));
        assertTrue(body, body.contains(">" + b + "</a>") && body.contains("OrderShipped") && !body.contains(">" + a + "<"));
        // %20 encodes the space inside the creation date.
        body = get("&processFilters=1&procstate=Approved&instatesince=1&statetimescale=60&lastevent=OrderReceived"
                + "&createdStartdate=01-01-2020%2000:00:00&pId=" + a);
        assertTrue(body, body.contains(">" + a + "</a>"));
        body = get("&processFilters=1&asxml=1&incldetails=1&pId=" + b);
        // With details, the XML shows b's last transition from Approved to End and marks it not
        // alive.
        assertTrue(body, body.contains("<ProcessInstanceId>" + b + "</ProcessInstanceId><LastTransition><From>Approved</From><To>End</To>")
                && body.contains("<IsAlive>No</IsAlive>"));

        // Native SQL makes b a child of a directly in the PROCESS table, and the commit lets the
        // handler's own session see it.
        try (Session session = HibernateSessionManager.getSessionFactory().openSession()) {
            session.beginTransaction();
            session.createNativeQuery("update PROCESS set PARENTPROCESS = (select PROCESSID from PROCESS where PROCESSINSTANCEID = :a)"
                    + " where PROCESSINSTANCEID = :b").setParameter("a", a).setParameter("b", b).executeUpdate();
            session.getTransaction().commit();
        }
        // Runs of whitespace are collapsed, so the checks do not depend on the page layout.
        body = get("&detailsfor=" + a).replaceAll("\\s+", " ");
        assertTrue(body, body.contains("<td>CheckOrder</td><td>Approved</td><td>OrderReceived</td>")
                && body.contains("<td>approved</td><td>true</td>") && body.contains("PROCESSED"));
        assertTrue(body, body.matches(".*detailsfor=" + b + "\">" + b + "</a></td> <td>No</td>.*<td>2</td></tr>.*"));
        assertTrue(get("&detailsfor=none").contains("No stored process none"));
    }

    @Test
    public void suspendsAndResumesAnInstanceAndTheEngine() throws Exception {
        String id = "S" + System.nanoTime();
        order("OrderReceived", id);
        // The instance is suspended before OrderShipped is sent, and resumed afterwards.
        String body = get("&processaction=suspend&processName=OrderProcess&processInstanceId=" + id);
        assertTrue(body, body.contains("<Action>suspend</Action><IsSuccess>true</IsSuccess><ProcessInstanceId>" + id));
        order("OrderShipped", id);
        assertTrue(get("&processaction=resume&processName=OrderProcess&processInstanceId=" + id).contains("<IsSuccess>true</IsSuccess>"));
        assertTrue(get("&processexecengineaction=suspend").contains("<IsSuccess>true</IsSuccess>"));
        order("OrderShipped", id);
        assertTrue(get("&processexecengineaction=shutdown").contains("<IsSuccess>true</IsSuccess>"));
        // Until the engine is resumed, the instance has not reached End.
        assertFalse(get("&processFilters=1&asxml=1&pId=" + id).contains("<To>End</To>"));
        // Resume is spelled with a capital letter here, and after it the next OrderShipped takes
        // the instance to End.
        assertTrue(get("&processexecengineaction=Resume").contains("<IsSuccess>true</IsSuccess>"));
        order("OrderShipped", id);
        assertTrue(get("&processFilters=1&asxml=1&pId=" + id).contains("<To>End</To>"));
    }
}
