/*
 * Drives the event posting form: it lists processes and their events, runs an event at once and
 * stores it, reloads a stored event for editing, stores a refused event as FAILED, and starts
 * scheduled postings with cron and simple recurrence. submit is shared with other tests. lastEvent
 * reads the stored event row through Hibernate, to check what the handler persisted.
 */
package com.bt.platform.web.tools.diagnostic.handlers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.bt.platform.services.persistence.hibernate.HibernateSessionManager;
import com.bt.platform.web.TestWebApp;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.hibernate.Session;
import org.junit.Test;

public class PostEventHandlerTest {

    static final String HANDLER = "/servlet/controller?EventHandlerClass=" + PostEventHandler.class.getName();

    /**
     * more[0], if given, is the headers text (empty by default). Any further items are name/value
     * pairs placed after the 12 standard entries; for example, submit(p, e, id, "",
     * "isSchedulerTask", "1") sends 14.
     */
    static String submit(String process, String event, String id, String... more) throws Exception {
        String[] pairs = {"formEvent", "SubmitEvent", "processName", process, "eventName", event, "processInstanceId", id,
            "xmlContent", "<order/>", "headers", more.length > 0 ? more[0] : ""};
        if (more.length > 1) {
            pairs = java.util.Arrays.copyOf(pairs, pairs.length + more.length - 1);
            System.arraycopy(more, 1, pairs, 12, more.length - 1);
        }
        return TestWebApp.post(HANDLER, pairs).body;
    }

    /**
     * Returns one column of the newest stored event of an instance; the subquery picks its highest
     * objectId. column is joined into the HQL text, so it must be a property path, while id is
     * bound as a parameter.
     */
    static Object lastEvent(String id, String column) {
        try (Session session = HibernateSessionManager.getSessionFactory().openSession()) {
            return session.createQuery("select e." + column + " from EventRuntimeC e where e.objectId = "
                    + "(select max(f.objectId) from EventRuntimeC f where f.processInstanceId = :id)").setParameter("id", id).uniqueResult();
        }
    }

    @Test
    public void theFormListsTheProcessesAndTheirEvents() throws Exception {
        String body = TestWebApp.get(HANDLER).body;
        assertTrue(body, body.contains("<option selected>OrderProcess</option>") && body.contains("EnquiryProcess")
                && body.contains("<option>OrderReceived</option>"));
        assertTrue(TestWebApp.get(HANDLER + "&processName=EnquiryProcess").body.contains("<option>EnquiryClosed</option>"));
    }

    @Test
    public void anEventRunsNowAndIsStoredToBeEditedAgain() throws Exception {
        String id = "P" + System.nanoTime();
        // The quantity=500 header leads to a reply of approved=false, and the stored event is
        // marked PROCESSED.
        String body = submit("OrderProcess", "OrderReceived", id, "quantity=500");
        assertTrue(body, body.contains("Event dispatched successfully") && body.contains("Reply: {approved=false}"));
        assertEquals("PROCESSED", lastEvent(id, "workflowState.status"));

        // Resubmitting by objectId reloads the form with the id, the headers and the escaped XML.
        body = TestWebApp.post(HANDLER, "resubmitEvent", "resubmitEvent", "eventId", lastEvent(id, "objectId").toString()).body;
        assertTrue(body, body.contains("value=\"" + id + "\"") && body.contains("quantity=500") && body.contains("&lt;order/&gt;"));
        // A numeric id with no stored event gives "Event does not exist".
        assertTrue(TestWebApp.post(HANDLER, "resubmitEvent", "resubmitEvent", "eventId", "-1").body.contains("Event does not exist"));
        Path log = Paths.get(System.getProperty("platform.home"), "logs", "platform.log");
        long logged = Files.size(log);
        // A non-numeric id must give a form message, and the log must show no handler failure from
        // it.
        assertTrue(TestWebApp.post(HANDLER, "resubmitEvent", "resubmitEvent", "eventId", "x").body.contains("Unable to fetch event for editing."));
        assertFalse(new String(Files.readAllBytes(log), StandardCharsets.UTF_8).substring((int) logged).contains("Unable to execute handler"));
    }

    @Test
    public void aRefusedEventIsStoredAsFailed() throws Exception {
        String id = "R" + System.nanoTime();
        // The first event takes the instance to End, so OrderShipped is then refused in state End.
        assertTrue(submit("OrderProcess", "OrderReceived", id, "quantity=500").contains("Event dispatched successfully"));
        String body = submit("OrderProcess", "OrderShipped", id);
        assertTrue(body, body.contains("Unable to post event to process."));
        assertEquals("FAILED", lastEvent(id, "workflowState.status"));
        assertEquals("java.lang.IllegalStateException: Event OrderShipped is not accepted in state End", lastEvent(id, "errorText"));
    }

    @Test
    public void aScheduledEventIsListedAndRunsWhenDue() throws Exception {
        String id = "S" + System.nanoTime();
        // Headers are empty and the two extra pairs start a cron task named after the event and
        // id, in a group named after the process.
        String body = submit("OrderProcess", "OrderReceived", id, "", "isSchedulerTask", "1", "recurrenceType", "CronRecurrence");
        assertTrue(body, body.contains("Event posting task started successfully. Name:PostEvent:EventName=OrderReceived" + id)
                && body.contains(":Group:OrderProcess"));
        assertTrue(TestWebApp.get(SchedulerMonitorHandlerTest.HANDLER).body.contains("EventName=OrderReceived" + id));
        // repeatCount 0 with isPersistent asks for a single run; await polls until the stored
        // event is PROCESSED.
        submit("OrderProcess", "OrderReceived", id, "", "isSchedulerTask", "1", "recurrenceType", "SimpleRecurrence", "repeatCount", "0",
                "isPersistent", "1");
        SchedulerMonitorHandlerTest.await(() -> "PROCESSED".equals(lastEvent(id, "workflowState.status")));
    }
}
