/*
 * Checks that the MBean manager page lists a message bean and a dynamic application bean, that
 * updating an attribute changes what the program reads, and that flushing returns or stores the
 * bean's properties. Each test puts back in finally the value or file it changed, because later
 * tests read the same beans.
 */
package com.bt.platform.web.tools.diagnostic.handlers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.bt.platform.domain.exceptions.BaseException;
import com.bt.platform.web.EventHandlerException;
import com.bt.platform.web.TestWebApp;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

public class MBeanManagerHandlerTest {

    private static final String HANDLER = "/servlet/controller?EventHandlerClass=" + MBeanManagerHandler.class.getName();

    private static final String MESSAGES = "platform.message.MessageMBean:type=Property";

    private static final String APPLICATION = "platform:type=DynamicProperty,name=ApplicationMBean";

    /**
     * Builds an exception with key persistence.failed and arguments "fetch" and "no row". Its
     * message therefore shows the text the message bean holds for that key: "The {0} operation
     * failed: {1}" gives "The fetch operation failed: no row".
     */
    private static String message() {
        return new EventHandlerException(new BaseException(null, "persistence.failed", new Object[] {"fetch", "no row"}, "raw")).getMessage();
    }

    /**
     * Form for a single attribute: nProperties is 1, and each field carries the index suffix 0.
     */
    private static TestWebApp.Response update(String bean, String name, String value) throws Exception {
        return TestWebApp.post(HANDLER, "updateBeans", "true", "mbeanObjName", bean, "nProperties", "1",
                "updateRequired0", "true", "attributeName0", name, "attributeValue0", value);
    }

    @Test
    public void listsShowsAndUpdatesTheBeanTheProgramReads() throws Exception {
        // Value written back in finally, checked by the first assert to be the one in force at the
        // start.
        String text = "The {0} operation failed: {1}";
        assertEquals("The fetch operation failed: no row", message());
        String page = TestWebApp.get(HANDLER).body;
        assertTrue(page, page.contains(MESSAGES) && page.contains(APPLICATION));
        try {
            page = update(MESSAGES, "persistence.failed", "Changed {0}").body;
            assertTrue(page, page.contains("value=\"Changed {0}\""));
            // Only the changed pattern is used now, so the message becomes "Changed fetch" and the
            // second argument is dropped.
            assertEquals("Changed fetch", message());
            String download = TestWebApp.post(HANDLER, "flushData", "true", "mbeanObjName", MESSAGES).body;
            // flushData on this bean answers with properties text, and its second line must hold
            // the changed key=value.
            assertEquals("persistence.failed=Changed {0}", download.split("\n")[1].trim());
        } finally {
            update(MESSAGES, "persistence.failed", text);
        }
    }

    @Test
    public void storesADynamicBeanToItsFile() throws Exception {
        // The properties file is found on the class path, and its bytes are saved so finally can
        // put back what the flush rewrote.
        File file = new File(getClass().getClassLoader().getResource("config/ApplicationMBean.properties").toURI());
        byte[] original = Files.readAllBytes(file.toPath());
        try {
            update(APPLICATION, "mode", "production");
            String page = TestWebApp.post(HANDLER, "flushData", "true", "mbeanObjName", APPLICATION).body;
            assertTrue(page, page.contains("value=\"production\""));
            assertTrue(new String(Files.readAllBytes(file.toPath())).contains("mode=production"));
        } finally {
            // Restores the attribute in the running bean and then the file bytes, so neither keeps
            // "production".
            update(APPLICATION, "mode", "test");
            Files.write(file.toPath(), original);
        }
    }
}
