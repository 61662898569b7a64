/*
 * Posts a multipart form to /servlet/upload with one text field and a two-line text file,
 * capturing `System.out` during the request. It asserts the servlet answers 200 and prints only
 * the file's first line. The original stdout is restored before the assertions that read the
 * capture.
 */
package com.bt.platform.web.utils.multipart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.bt.platform.web.TestWebApp;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

public class ProcessFileServletTest {

    private static final String BOUNDARY = "----platformBoundary";

    /**
     * Each part opens with "--" plus the boundary, then its headers, a blank line and its value.
     * The body closes with the boundary followed by "--". Lines end in CRLF as multipart requires.
     */
    static byte[] multipart(String field, String value, String fileName, String content) {
        String body = "--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + field + "\"\r\n\r\n" + value + "\r\n"
                + "--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\"" + fileName
                + "\"\r\nContent-Type: text/plain\r\n\r\n" + content + "\r\n--" + BOUNDARY + "--\r\n";
        return body.getBytes(StandardCharsets.UTF_8);
    }

    @Test
    public void printsTheFirstLineOfTheUploadedFile() throws Exception {
        PrintStream stdout = System.out;
        ByteArrayOutputStream captured = new ByteArrayOutputStream();
        // Autoflush makes printed text visible in the buffer without an explicit flush.
        System.setOut(new PrintStream(captured, true));
        try {
            TestWebApp.Response r = TestWebApp.send("POST", "/servlet/upload", "multipart/form-data; boundary=" + BOUNDARY,
                    multipart("note", "x", "orders.txt", "first line\nsecond line"), null);
            assertEquals(200, r.code);
        } finally {
            // Restored in finally so a failed request doesn't leave stdout redirected for later
            // tests.
            System.setOut(stdout);
        }
        assertTrue(captured.toString(), captured.toString().contains("first line"));
        assertTrue(!captured.toString().contains("second line"));
    }
}
