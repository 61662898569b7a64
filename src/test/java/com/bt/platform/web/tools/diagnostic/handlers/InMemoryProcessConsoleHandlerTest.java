/*
 * Checks that the in-memory process console lists a live enquiry instance while it is open and
 * drops it once it is closed, with both events posted through the form helper of
 * PostEventHandlerTest.
 */
package com.bt.platform.web.tools.diagnostic.handlers;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.bt.platform.web.TestWebApp;

import org.junit.Test;

public class InMemoryProcessConsoleHandlerTest {

    static String page() throws Exception {
        return TestWebApp.get("/servlet/controller?EventHandlerClass=" + InMemoryProcessConsoleHandler.class.getName()).body;
    }

    @Test
    public void liveEnquiriesAreListedUntilTheyEnd() throws Exception {
        // The nanoTime suffix gives an id that no earlier run has used, so the final absence check
        // cannot be fooled by leftover instances.
        String id = "E" + System.nanoTime();
        PostEventHandlerTest.submit("EnquiryProcess", "EnquiryReceived", id);
        String body = page();
        // The open enquiry must appear with its state, and no OrderProcess row may appear.
        assertTrue(body, body.contains("<td>" + id + "</td><td>Open</td>") && !body.contains("OrderProcess"));
        PostEventHandlerTest.submit("EnquiryProcess", "EnquiryClosed", id);
        assertFalse(page().contains(id));
    }
}
