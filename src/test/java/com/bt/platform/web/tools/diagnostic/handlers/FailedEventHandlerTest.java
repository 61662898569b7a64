/*
 * Produces a failed event by sending OrderShipped to an order instance while it is suspended. The
 * test then finds, views, resubmits and deletes that event through the failed event handler.
 */
package com.bt.platform.web.tools.diagnostic.handlers;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.bt.platform.web.TestWebApp;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

public class FailedEventHandlerTest {

    static final String HANDLER = "/servlet/controller?EventHandlerClass=" + FailedEventHandler.class.getName();

    static String search(String query) throws Exception {
        // Every search is limited to OrderProcess events created since the start of 2020; the
        // space in the date is sent as %20.
        return TestWebApp.get(HANDLER + "&formAction=search&pname=OrderProcess&createdStartdate=01-01-2020%2000:00:00" + query).body;
    }

    @Test
    public void findsViewsResubmitsAndDeletesAFailedEvent() throws Exception {
        String id = "E" + System.nanoTime();
        ProcessConsoleHandlerTest.order("OrderReceived", id);
        ProcessConsoleHandlerTest.get("&processaction=suspend&processName=OrderProcess&processInstanceId=" + id);
        ProcessConsoleHandlerTest.order("OrderShipped", id);
        ProcessConsoleHandlerTest.get("&processaction=resume&processName=OrderProcess&processInstanceId=" + id);

        // A like match on the id minus its first two characters must find exactly one failed
        // OrderShipped event, and it must be the one for this instance.
        String body = search("&eventStatus=FAILED&eventName=OrderShipped&pIdMatchType=like&pId=" + id.substring(2));
        Matcher m = Pattern.compile("name=\"selectedEventIds\" value=\"(\\d+)\"").matcher(body);
        assertTrue(body, m.find() && body.contains(id));
        String failed = m.group(1);
        assertFalse(body, m.find());
        body = TestWebApp.get(HANDLER + "&formAction=viewDetail&eventId=" + failed).body;
        assertTrue(body, body.contains("Process OrderProcess:" + id + " is suspended"));

        TestWebApp.post(HANDLER, "formAction", "resubmit", "selectedEventIds", failed);
        // The resubmit post is not waited on, so the test polls the process console up to 50
        // times, 100 ms apart, until the instance reaches End.
        for (int i = 0; i < 50 && !ProcessConsoleHandlerTest.get("&processFilters=1&asxml=1&pId=" + id).contains("<To>End</To>"); i++) {
            Thread.sleep(100);
        }
        body = search("&pId=" + id);
        // Along with the failed event, the instance has a processed event listed before it and
        // another listed after it.
        assertTrue(body, body.indexOf("PROCESSED") < body.indexOf("FAILED") && body.indexOf("FAILED") < body.lastIndexOf("PROCESSED"));

        TestWebApp.post(HANDLER, "formAction", "delete", "selectedEventIds", failed);
        // An in match takes a comma-separated list; after the delete, only processed events remain
        // for the instance.
        body = search("&pIdMatchType=in&pId=none," + id);
        assertTrue(body, body.contains("PROCESSED") && !body.contains("FAILED"));
    }
}
