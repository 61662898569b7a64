package com.bt.platform.web;

import static org.junit.Assert.assertEquals;

import java.nio.charset.StandardCharsets;

import org.junit.Test;

/** RequestRouter on config/rules/FilterRules.xml, as web.xml maps it: a servlet and a filter. */
public class RequestRouterTest {

    static String postXml(String path, String xml) throws Exception {
        return TestWebApp.send("POST", path, "application/xml", xml.getBytes(StandardCharsets.UTF_8), null).body;
    }

    @Test
    public void ruleRoutesThePostedXmlToItsPageWithTheBodyStillReadable() throws Exception {
        // the filter first: the servlet, once it has run, also sets the rules the filter shares
        assertEquals("Routed POST request:\n<order id=\"1\"/>\n", postXml("/docroot/jsp/router/orders", "<order id=\"1\"/>"));
        assertEquals("Routed POST request:\n<order id=\"2\"/>\n", postXml("/router/orders", "<order id=\"2\"/>"));
    }

    @Test
    public void withoutTheRulesTargetTheFilterGoesToTheSamePath() throws Exception {
        assertEquals("Routed GET request:\n", TestWebApp.get("/docroot/jsp/router/request.jsp").body);
    }
}
