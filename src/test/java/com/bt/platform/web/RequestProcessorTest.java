/*
 * Drives the XML entity endpoint of the example webapp over HTTP, using the shared embedded server
 * in TestWebApp. Each test posts a request document that names an entity and an event, then checks
 * the status code and XML body that come back. The send helper joins the HTTP code and body with a
 * space, so one assertion can match both, and id pulls a customer id out of such a reply. Within
 * the customer test the calls depend on each other, since later fetches, updates and removes use
 * the id that the first create returned. The last test serializes an XMLResponse locally and
 * parses it back to check its status text.
 */
package com.bt.platform.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.xml.sax.InputSource;

/** The XML entity endpoint of the example webapp (example/webapp), as its web.xml joins it. */
public class RequestProcessorTest {

    /**
     * Captures the digits of the first id attribute on a customer element; the closing quote keeps
     * the match to the attribute value alone.
     */
    private static final Pattern CUSTOMER = Pattern.compile("<customer id=\"(\\d+)\"");

    /**
     * Wraps the customer fragments in a Customer request with a single event of the given type.
     * Nothing is escaped, so every argument must already be well-formed XML. The result looks like
     * "200 <response>...", with the HTTP code first.
     */
    static String send(String event, String customers) throws Exception {
        String xml = "<request entityName=\"Customer\"><event eventType=\"" + event + "\"/>" + customers + "</request>";
        TestWebApp.Response r = TestWebApp.send("POST", "/example/controller", "text/xml",
                xml.getBytes(StandardCharsets.UTF_8), null);
        return r.code + " " + r.body;
    }

    /**
     * When no customer id is present, the test fails with the whole response as its message, so a
     * failed create shows the server's answer instead of a null id.
     */
    static String id(String response) {
        Matcher m = CUSTOMER.matcher(response);
        assertTrue(response, m.find());
        return m.group(1);
    }

    @Test
    public void createFetchUpdateAndRemoveCustomers() throws Exception {
        String id = id(send("createCustomer", "<customer name=\"Ann\" city=\"Leeds\"/>"));

        // A single create carrying two customer elements must return an id for each of them, which
        // is why find is called twice on one matcher.
        String two = send("createCustomer", "<customer name=\"Bob\" city=\"York\"/><customer name=\"Cy\" city=\"Bath\"/>");
        assertTrue(two, two.startsWith("200 <response><status><code>SUC</code>"));
        Matcher m = CUSTOMER.matcher(two);
        assertTrue(m.find() && m.find());

        // This is an exact match: the fetch reply holds the status first and then the customer,
        // with id, name and city in that order.
        assertEquals("200 <response><status><code>SUC</code><message>Success</message></status>"
                + "<customer id=\"" + id + "\" name=\"Ann\" city=\"Leeds\"/></response>",
                send("fetchCustomer", "<customer id=\"" + id + "\"/>"));

        assertTrue(send("updateCustomer", "<customer id=\"" + id + "\" name=\"Ann\" city=\"Hull\"/>").contains("SUC"));
        assertTrue(send("fetchCustomer", "<customer id=\"" + id + "\"/>").contains("name=\"Ann\" city=\"Hull\""));
        // a body longer than the pre-scan's read-ahead is replayed in full
        assertTrue(send("fetchCustomer", "<customer id=\"" + id + "\"/>" + String.join("", Collections.nCopies(20000, " ")))
                .contains("name=\"Ann\" city=\"Hull\""));

        // After the remove, the endpoint still answers 200; the failure appears only as the
        // persistence.failed code and message inside the body.
        assertTrue(send("removeCustomer", "<customer id=\"" + id + "\"/>").contains("SUC"));
        assertTrue(send("fetchCustomer", "<customer id=\"" + id + "\"/>").startsWith(
                "200 <response><status><code>persistence.failed</code><message>The fetch operation failed: No row"));
    }

    @Test
    public void createIsForwardedToFetch() throws Exception {
        // The createAndFetchCustomer event must return the created customer with its fields, not
        // just a status.
        String r = send("createAndFetchCustomer", "<customer name=\"Dee\" city=\"Ely\"/>");
        assertTrue(r, r.startsWith("200 <response><status><code>SUC</code>"));
        assertTrue(r, r.contains("\" name=\"Dee\" city=\"Ely\"/>"));
    }

    @Test
    public void unknownEventsAndServiceFailuresAreRefused() throws Exception {
        // An event type with no mapping gives HTTP 500. A service failure, here an update on id -1
        // that matches no row, still gives 200 with persistence.failed in the body.
        assertTrue(send("renameCustomer", "<customer id=\"1\"/>").startsWith("500 "));
        String r = send("updateCustomer", "<customer id=\"-1\" name=\"Nobody\"/>");
        assertTrue(r, r.startsWith("200 <response><status><code>persistence.failed</code>"
                + "<message>The update operation failed: "));
    }

    @Test
    public void htmlFormPostsTheRequestAndShowsTheResponse() throws Exception {
        // The form page must offer a requestXml field. Posting to /example/form renders the view
        // named by viewName with the response shown as escaped text, so no raw customer element
        // reaches the page and the non-ASCII name survives.
        assertTrue(TestWebApp.get("/example/").body.contains("name=\"requestXml\""));
        TestWebApp.Response r = TestWebApp.post("/example/form", "viewName", "/response.jsp", "requestXml",
                "<request entityName=\"Customer\"><event eventType=\"createCustomer\"/><customer name=\"Zoë\"/></request>");
        assertEquals(200, r.code);
        assertTrue(r.body, r.body.contains("&lt;code&gt;SUC&lt;/code&gt;"));
        assertTrue(r.body, r.body.contains("name=&#034;Zoë&#034;"));
        assertFalse(r.body.contains("<customer"));
        // A viewName inside WEB-INF is not rendered: the reply is 404 and the descriptor's web-app
        // element never appears.
        r = TestWebApp.post("/example/form", "viewName", "/WEB-INF/web.xml", "requestXml",
                "<request entityName=\"Customer\"><event eventType=\"fetchCustomer\"/><customer id=\"1\"/></request>");
        assertEquals(404, r.code);
        assertFalse(r.body.contains("<web-app"));
    }

    @Test
    public void statusTextIsEscaped() throws Exception {
        // The message contains < and &, so the serialized response parses only if both are
        // escaped; parsing it back must return the original text.
        XMLResponse response = new XMLResponse();
        response.setStatusCode("ERR");
        response.setStatusMessage("Stock < 5 & falling");
        assertEquals("Stock < 5 & falling", DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new InputSource(new StringReader(response.toString()))).getElementsByTagName("message").item(0).getTextContent());
    }
}
