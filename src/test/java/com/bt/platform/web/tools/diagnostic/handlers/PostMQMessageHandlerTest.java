/*
 * Posts an XML message through the MQ form and reads it back from the embedded broker named after
 * the queue manager, checking the body and a header property.
 */
package com.bt.platform.web.tools.diagnostic.handlers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.bt.platform.web.TestWebApp;

import javax.jms.TextMessage;

import org.junit.Test;

public class PostMQMessageHandlerTest {

    private static final String URL = "/servlet/controller?EventHandlerClass=" + PostMQMessageHandler.class.getName();

    @Test
    public void putsTheMessageOnTheQueueOfTheQueueManager() throws Exception {
        String xml = "<bill id=\"" + System.nanoTime() + "\"/>";
        // serverChannel is left blank, and the page must show SYSTEM.DEF.SVRCONN in its place.
        String page = TestWebApp.post(URL, "host", "mq.invalid", "port", "1414", "queueMgrName", "QM1", "queueName",
                "BILLS.IN", "serverChannel", "", "xmlContent", xml, "headers", "source=console").body;
        assertTrue(page, page.contains("Message dispatched successfully") && page.contains("value=\"SYSTEM.DEF.SVRCONN\""));
        // The message is read from queue BILLS.IN on the broker named QM1.
        TextMessage message = PostJMSMessageHandlerTest.receive("vm://QM1?create=false", "BILLS.IN");
        assertEquals(xml, message.getText());
        assertEquals("console", message.getStringProperty("source"));
    }
}
