/*
 * Hot-swaps JVMRuntimeBeanC through upload: Javassist rewrites getOSName, the bytes are posted,
 * and the health page must then show the new value. finally uploads the original bytes again, so
 * later tests see the real OS name.
 */
package com.bt.platform.web.tools.diagnostic.handlers;

import static org.junit.Assert.assertTrue;

import com.bt.platform.services.utils.jvm.JVMRuntimeBeanC;
import com.bt.platform.web.TestWebApp;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import javassist.ClassPool;
import javassist.CtClass;

import org.junit.Test;

public class ReloadClassEventHandlerTest {

    /**
     * Hand-built multipart body with boundary B: a single classFile part, with CRLF line ends, the
     * raw bytes and the closing "--B--".
     */
    private static String reload(byte[] classFile) throws Exception {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        body.write(("--B\r\nContent-Disposition: form-data; name=\"classFile\"; filename=\"JVMRuntimeBeanC.class\"\r\n"
                + "Content-Type: application/octet-stream\r\n\r\n").getBytes());
        body.write(classFile);
        body.write("\r\n--B--\r\n".getBytes());
        return TestWebApp.send("POST", "/servlet/controller?EventHandlerClass=" + ReloadClassEventHandler.class.getName(),
                "multipart/form-data; boundary=B", body.toByteArray(), null).body;
    }

    @Test
    public void theUploadedMethodBodyRuns() throws Exception {
        String health = "/servlet/controller?EventHandlerClass=" + HealthMonitoringHandler.class.getName();
        // Baseline: before the swap the page shows the JVM's os.name.
        assertTrue(TestWebApp.get(health).body.contains("<th>OS</th><td>" + System.getProperty("os.name")));
        // The default pool loads the class from the class path, and setBody replaces only the
        // method body.
        CtClass changed = ClassPool.getDefault().get(JVMRuntimeBeanC.class.getName());
        changed.getDeclaredMethod("getOSName").setBody("return \"Hotswapped\";");
        byte[] original;
        // The original bytes are read before any upload, so finally can restore them.
        try (InputStream in = JVMRuntimeBeanC.class.getResourceAsStream("JVMRuntimeBeanC.class")) {
            original = in.readAllBytes();
        }
        try {
            String page = reload(changed.toBytecode());
            assertTrue(page, page.contains("IsFailed: false"));
            assertTrue(TestWebApp.get(health).body.contains("<th>OS</th><td>Hotswapped</td>"));
        } finally {
            // detach drops the changed class from the pool, so later pool lookups load it fresh.
            changed.detach();
            assertTrue(reload(original).contains("IsFailed: false"));
        }
    }
}
