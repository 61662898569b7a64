/*
 * Sends a message through the JMS posting form and reads it back from the embedded ActiveMQ
 * broker, checking the body, a custom property and the JMSType taken from the headers field.
 * receive is also used by PostMQMessageHandlerTest.
 */
package com.bt.platform.web.tools.diagnostic.handlers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.bt.platform.web.TestWebApp;

import javax.jms.Connection;
import javax.jms.JMSException;
import javax.jms.Session;
import javax.jms.TextMessage;

import org.apache.activemq.ActiveMQConnectionFactory;
import org.junit.Test;

public class PostJMSMessageHandlerTest {

    private static final String URL = "/servlet/controller?EventHandlerClass=" + PostJMSMessageHandler.class.getName();

    /** The next message of the queue on the embedded broker of that URL. */
    static TextMessage receive(String brokerUrl, String queue) throws JMSException {
        // create=false in the vm URL makes the connection fail instead of starting a new empty
        // broker, so the read comes from the broker the application uses.
        Connection connection = new ActiveMQConnectionFactory(brokerUrl).createConnection();
        try {
            // Consumers receive nothing until the connection is started.
            connection.start();
            Session session = connection.createSession(false, Session.AUTO_ACKNOWLEDGE);
            // Waits up to 5000 ms and returns null if nothing arrives, which makes the caller's
            // getText throw.
            return (TextMessage) session.createConsumer(session.createQueue(queue)).receive(5000);
        } finally {
            // Closing the connection also closes the session and the consumer created from it.
            connection.close();
        }
    }

    @Test
    public void sendsToTheChannelsQueueWithTheHeaders() throws Exception {
        // A blank xmlContent only redraws the form with its channel list and dispatches nothing.
        String page = TestWebApp.post(URL, "channelName", "Orders", "xmlContent", " ").body;
        assertTrue(page, page.contains("<option selected>Orders</option>") && page.contains("<option >Archive</option>"));
        assertFalse(page, page.contains("dispatched"));
        String xml = "<order id=\"" + System.nanoTime() + "\"/>";
        // Headers are name=value lines; JMSType is set as the JMS header and source as a string
        // property.
        page = TestWebApp.post(URL, "channelName", "Orders", "xmlContent", xml, "headers", "source=console\nJMSType=Order").body;
        assertTrue(page, page.contains("Message dispatched successfully"));
        // The Orders channel is read back from queue platform.orders.
        TextMessage message = receive("vm://platform?create=false", "platform.orders");
        assertEquals(xml, message.getText());
        assertEquals("console", message.getStringProperty("source"));
        assertEquals("Order", message.getJMSType());
    }
}
