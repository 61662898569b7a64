/*
 * Makes a message fail on the Archive channel, then lists, shows and resubmits it through the
 * failed external system message handler. While Archive has an empty queue setting, both the first
 * post and a resubmit fail. The test then points the channel at platform.archive through the MBean
 * console, resubmits, and receives the message from that queue. A finally block restores the empty
 * setting so later tests find the channel as before.
 */
package com.bt.platform.web.tools.diagnostic.handlers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.bt.platform.web.TestWebApp;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

public class FailedExternalSystemMessageHandlerTest {

    private static final String URL = "/servlet/controller?EventHandlerClass=" + FailedExternalSystemMessageHandler.class.getName();

    private static final Pattern ID = Pattern.compile("name=\"messageIds\" value=\"(\\d+)\"");

    /**
     * Collects every id offered as a messageIds checkbox, in the order they appear on the page.
     */
    private static List<String> ids(String page) {
        List<String> ids = new ArrayList<String>();
        for (Matcher m = ID.matcher(page); m.find();) {
            ids.add(m.group(1));
        }
        return ids;
    }

    /** The page after the form event on the messages of the Archive channel that failed in the last hour. */
    private static String archive(String formEvent, String... more) throws Exception {
        // When extra arguments are given, their first two elements form one name and value pair
        // that takes the place of the empty processInstanceId pair.
        String[] pairs = {"formEvent", formEvent, "channelName", "Archive", "processName", "", "lastN", "1", "lastNscale", "60",
                more.length > 0 ? more[0] : "processInstanceId", more.length > 0 ? more[1] : ""};
        return TestWebApp.post(URL, pairs).body;
    }

    /** Sets the queue of the Archive channel in the MBean console. */
    private static void archiveQueue(String queue) throws Exception {
        TestWebApp.post("/servlet/controller?EventHandlerClass=" + MBeanManagerHandler.class.getName(), "updateBeans", "true",
                "mbeanObjName", "platform.transport.JMSMBean:type=Property", "nProperties", "1", "updateRequired0", "true",
                "attributeName0", "channel.Archive", "attributeValue0", queue);
    }

    @Test
    public void keepsListsShowsAndResubmitsAMessageItsChannelCouldNotTake() throws Exception {
        String xml = "<old id=\"" + System.nanoTime() + "\"/>";
        String page = TestWebApp.post("/servlet/controller?EventHandlerClass=" + PostJMSMessageHandler.class.getName(),
                "channelName", "Archive", "xmlContent", xml).body;
        assertTrue(page, page.contains("Unable to send JMS message"));

        page = archive("fetchFailedMessages");
        List<String> ids = ids(page);
        // The message just made is taken to be the last id in the list.
        String id = ids.get(ids.size() - 1);
        assertTrue(page, page.contains("<td>Archive</td>") && page.contains("<option selected>Archive</option>"));
        // fetchRequestData returns the stored body as plain text, identical to the posted XML.
        TestWebApp.Response data = TestWebApp.get(URL + "&formEvent=fetchRequestData&messageId=" + id);
        assertEquals(xml, data.body);
        assertTrue(data.contentType, data.contentType.startsWith("text/plain"));
        // Filtering by a different instance id must hide this message.
        assertFalse(ids(archive("fetchFailedMessages", "processInstanceId", "7")).contains(id));

        // Resubmitting while the channel still has no queue fails, and the message stays in the
        // failed list.
        page = archive("ResubmitFailedMessages", "messageIds", id);
        assertTrue(page, page.contains("RuntimeException in resubmitting messages"));
        assertTrue(ids(archive("fetchFailedMessages")).contains(id));
        archiveQueue("platform.archive");
        try {
            page = archive("ResubmitFailedMessages", "messageIds", id);
            assertTrue(page, page.contains("Successfully resubmitted messages") && !ids(page).contains(id));
            // Receives through the in-VM transport with create=false, so it reads from the broker
            // that is already running rather than starting a new one.
            assertEquals(xml, PostJMSMessageHandlerTest.receive("vm://platform?create=false", "platform.archive").getText());
        } finally {
            archiveQueue("");
        }
    }
}
