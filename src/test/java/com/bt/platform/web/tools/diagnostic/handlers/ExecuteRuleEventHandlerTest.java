/*
 * Tests the console's rule executor. ExecuteRuleEvent runs posted rule XML against attributes
 * given as name=value and lists the attributes afterwards. SaveEvent checks the rule XML and
 * writes it below install.root.
 */
package com.bt.platform.web.tools.diagnostic.handlers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.bt.platform.web.TestWebApp;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

public class ExecuteRuleEventHandlerTest {

    static final String URL = "/servlet/controller?EventHandlerClass=" + ExecuteRuleEventHandler.class.getName();

    @Test
    public void runsTheRulesAndShowsTheAttributesAfterTheRun() throws Exception {
        // r1 sets b to 2 from a=1, so r2's condition b == 3 is false and c is never set; the page
        // lists each attribute as a name=value line.
        String body = TestWebApp.post(URL, "formEvent", "ExecuteRuleEvent", "ruleAttrs", "a=1", "ruleExpression",
                "<rules><rule name=\"r1\"><condition>a.equals(\"1\")</condition><action>b = Integer.parseInt(a) + 1;</action></rule>"
                        + "<rule name=\"r2\"><condition>b == 3</condition><action>c = 3;</action></rule></rules>").body;
        assertTrue(body, body.contains("a=1\n") && body.contains("b=2\n"));
        assertFalse(body, body.contains("c=3"));
    }

    @Test
    public void savesTheRuleFileUnderInstallRoot() throws Exception {
        File root = new File(System.getProperty("platform.home"), "install");
        // The handler resolves ruleFileName against the install.root system property, set here to
        // the install directory the other handler tests use.
        System.setProperty("install.root", root.getPath());
        String xml = "<rule-definition name=\"Saved\"><rule name=\"r\"><action>x = 1;</action></rule></rule-definition>";
        File saved = new File(root, "rules/Saved" + System.nanoTime() + ".xml");
        String path = "rules/" + saved.getName();
        assertTrue(TestWebApp.post(URL, "formEvent", "SaveEvent", "ruleFileName", path, "ruleExpression", xml).body
                .contains("Rule XML saved to file"));
        assertEquals(xml, new String(Files.readAllBytes(saved.toPath()), "UTF-8"));
        // Invalid XML is refused before anything is written, and a missing file name gets its own
        // message.
        assertTrue(TestWebApp.post(URL, "formEvent", "SaveEvent", "ruleFileName", "rules/Bad.xml", "ruleExpression", "<rule-definition")
                .body.contains("Unable to save rule XML to file: Invalid rule XML"));
        assertTrue(TestWebApp.post(URL, "formEvent", "SaveEvent", "ruleExpression", xml).body
                .contains("Please specify name of the rule file"));
    }
}
