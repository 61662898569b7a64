/*
 * Drives the JVM health page through the servlet controller and checks its HTML view, its XML view
 * and the switch that starts and stops periodic monitoring. The second test depends on its call
 * order: after stop, both the XML and the page must report that no monitoring task runs, and only
 * after start must they carry live heap figures and a true or false heap status.
 */
package com.bt.platform.web.tools.diagnostic.handlers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.bt.platform.web.TestWebApp;

import org.junit.Test;

public class HealthMonitoringHandlerTest {

    /**
     * The handler is chosen by class name here, while the first test also reaches the same page by
     * event name.
     */
    private static final String HANDLER = "/servlet/controller?EventHandlerClass=" + HealthMonitoringHandler.class.getName();

    @Test
    public void showsThePageByClassAndByEventName() throws Exception {
        TestWebApp.Response r = TestWebApp.get(HANDLER);
        assertEquals(200, r.code);
        // "(?s)" lets ".*" cross line breaks, so the thread row may sit anywhere in the multi-line
        // page, and each "\\d+" requires a real number rather than an empty cell.
        assertTrue(r.body, r.body.matches("(?s).*Threads \\(total / daemon / peak\\)</th><td>\\d+ / \\d+ / \\d+.*"));
        assertTrue(TestWebApp.get("/servlet/controller?EventName=HealthMonitoring").body.contains("JVM health"));
    }

    @Test
    public void startAndStopMonitoringAndTheXml() throws Exception {
        // The stop and start actions answer with a bare XML status element instead of the page, so
        // the whole body can be compared exactly.
        assertEquals("<MonitorActionStatus>Success</MonitorActionStatus>", TestWebApp.get(HANDLER + "&periodicmonitoring=stop").body);
        assertTrue(TestWebApp.get(HANDLER + "&request4xml=1").body.contains("<HeapStatusGood>Monitor_task_not_running.</HeapStatusGood>"));
        assertTrue(TestWebApp.get(HANDLER).body.contains("Monitoring is not running"));

        // Monitoring is switched back on, so the later XML and page checks see the running task
        // and the test leaves monitoring on.
        assertEquals("<MonitorActionStatus>Success</MonitorActionStatus>", TestWebApp.get(HANDLER + "&periodicmonitoring=start").body);
        String xml = TestWebApp.get(HANDLER + "&request4xml=1").body;
        assertTrue(xml, xml.matches("(?s)<JVMHealthDetails>.*<MaxHeap>\\d+</MaxHeap>.*<HeapStatusGood>(true|false)</HeapStatusGood>.*"));
        assertTrue(TestWebApp.get(HANDLER).body.contains("Heap usage OK</th><td>true"));
    }

    @Test
    public void threadDumpListsStacks() throws Exception {
        // The page must contain a frame with a source location or the native-method marker, which
        // shows that the dump holds real stack lines and not just thread names.
        String body = TestWebApp.get(HANDLER + "&threaddetails=1&showdump=1&stacksize=5").body;
        assertTrue(body, body.contains("<th>Stack</th>"));
        assertTrue(body, body.contains(".java:") || body.contains("(Native Method)"));
    }
}
