/*
 * Drives the controller web app through TestWebApp and checks its startup tasks, the server info
 * it publishes, and its rejection of classes that are not event handlers. RecordingTask and
 * NotAHandler set static flags when they run or are built, so the tests can see what the app did
 * with them.
 */
package com.bt.platform.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.bt.platform.domain.application.ApplicationServerInfoC;
import com.bt.platform.services.Task;
import com.bt.platform.services.utils.jvm.JVMMonitoringTaskInitializer;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Map;

import org.junit.Test;

public class ControllerServletTest {

    public static class RecordingTask implements Task {
        /**
         * volatile, so a write made on a container thread is seen by the test thread.
         */
        static volatile boolean ran;

        public void execute(Map parameters) {
            ran = true;
        }
    }

    public static class NotAHandler {
        static volatile boolean made;

        public NotAHandler() {
            made = true;
        }
    }

    @Test
    public void startRunsTheStartupTasksAndPublishesTheServerInfo() throws Exception {
        // Called only for its effect; the flag check below relies on it running first.
        TestWebApp.console();
        // the init-param names a missing class first: it is logged, and the next task still runs
        assertTrue(RecordingTask.ran);
        // The log is read from platform.home/logs/platform.log; if that property is unset,
        // Paths.get throws.
        String log = new String(Files.readAllBytes(Paths.get(System.getProperty("platform.home"), "logs", "platform.log")),
                StandardCharsets.UTF_8);
        assertTrue(log.contains("Exception in executing startup :null"));
        assertTrue(log.contains("ClassNotFoundException: com.example.MissingTask"));
        // the task named in config/startuptask.properties
        assertTrue(JVMMonitoringTaskInitializer.isHealthMonitorRunning());
        ApplicationServerInfoC info = (ApplicationServerInfoC) TestWebApp.console().getServletContext()
                .getAttribute("com.bt.platform.APPLICATION_INFO");
        // The expected values match ServerMBeanC's fallbacks of localhost, 8080 and 8443.
        assertEquals("localhost", info.getHost());
        assertEquals(8080, info.getPort());
        assertEquals(8443, info.getSecurePort());
    }

    @Test
    public void aClassThatIsNoEventHandlerFails() throws Exception {
        // java.lang.String loads fine but is no event handler.
        TestWebApp.Response r = TestWebApp.get("/servlet/controller?EventHandlerClass=java.lang.String");
        assertEquals(500, r.code);
        assertTrue(r.body, r.body.contains("Unable to instantiate EventHandler"));
        // A public class with a no-argument constructor must also get 500, and assertFalse shows
        // it was turned away before being instantiated.
        assertEquals(500, TestWebApp.get("/servlet/controller?EventHandlerClass=" + NotAHandler.class.getName()).code);
        assertFalse(NotAHandler.made);
    }
}
