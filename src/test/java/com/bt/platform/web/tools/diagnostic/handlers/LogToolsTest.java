/*
 * Exercises the log analysis, log console, message analysis and message console handlers on what
 * the engine logged and stored for a few order events. runEvents posts once before every test:
 * ORDER runs OrderReceived and then OrderShipped, REFUSED gets OrderShipped alone, and UNKNOWN is
 * submitted to a process that does not exist. All three ids share PREFIX, so a single prefix
 * filter picks out this run's instances. The tests read the logs and messages folders under
 * platform.home, so they rely on the events having been written before any test runs.
 */
package com.bt.platform.web.tools.diagnostic.handlers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.bt.platform.web.TestWebApp;

import java.io.File;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.junit.BeforeClass;
import org.junit.Test;

/** The log and message tools on what the process engine logged and wrote for posted events. */
public class LogToolsTest {

    /**
     * Root folder of the running platform; the logs and messages folders are read below it.
     */
    static final String HOME = System.getProperty("platform.home");
    /**
     * Unique for each run. ORDER ends in a lowercase letter and PREFIX starts in lowercase, so
     * ORDER.toUpperCase() differs from ORDER, which the detail lookup uses to show that matching
     * ignores case.
     */
    static final String PREFIX = "lt" + System.nanoTime();
    static final String ORDER = PREFIX + "a", REFUSED = PREFIX + "B", UNKNOWN = PREFIX + "C";
    /**
     * End of every search window, one minute (60000 ms) ahead, so lines written while the tests
     * run fall inside it.
     */
    static final String END = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss").format(new Date(System.currentTimeMillis() + 60000));

    /**
     * Appends the name/value pairs two at a time. Only values are URL-encoded in UTF-8, so spaces,
     * '%' and quotes in patterns and paths survive. An odd number of arguments throws
     * ArrayIndexOutOfBoundsException on pairs[i + 1].
     */
    static String url(String handler, String... pairs) throws Exception {
        StringBuilder sb = new StringBuilder("/servlet/controller?EventHandlerClass=" + handler);
        for (int i = 0; i < pairs.length; i += 2) {
            sb.append('&').append(pairs[i]).append('=').append(URLEncoder.encode(pairs[i + 1], "UTF-8"));
        }
        return sb.toString();
    }

    static void event(String body) throws Exception {
        TestWebApp.send("POST", "/events/order", "text/xml", body.getBytes(StandardCharsets.UTF_8), null);
    }

    @BeforeClass
    public static void runEvents() throws Exception {
        event("<OrderReceived id=\"" + ORDER + "\"/>");
        // The pause of 1.1 s puts the two ORDER messages in different seconds. Their file names
        // therefore differ in time stamp, the analysis test finds two distinct rows, and sorting
        // places the OrderReceived file first.
        Thread.sleep(1100);
        event("<OrderShipped id=\"" + ORDER + "\"/>");
        // REFUSED receives OrderShipped without OrderReceived, so the engine refuses it in state
        // Start and logs an exception.
        event("<OrderShipped id=\"" + REFUSED + "\"/>");
        // Submitting to a process that does not exist makes UNKNOWN appear in the log with an
        // IllegalArgumentException, as the log console test checks.
        TestWebApp.post(url(PostEventHandler.class.getName()), "formEvent", "SubmitEvent", "processName", "NoSuchProcess",
                "eventName", "OrderReceived", "processInstanceId", UNKNOWN, "xmlContent", "<x/>", "headers", "");
    }

    /**
     * Finds the message files of one id anywhere below messages by the "Msg_<id>_" name prefix.
     * The trailing underscore keeps an id from matching longer ids that start with it, and sorting
     * by path puts the files in time order. try-with-resources closes the directory stream that
     * Files.walk opens.
     */
    static List<Path> messages(String id) throws Exception {
        try (Stream<Path> files = Files.walk(Paths.get(HOME, "messages"))) {
            return files.filter(p -> p.getFileName().toString().startsWith("Msg_" + id + "_")).sorted().collect(Collectors.toList());
        }
    }

    @Test
    public void logAnalysisListsEachInstanceWithItsStepsInOrderAndCachesThem() throws Exception {
        String handler = LogAnalysisHandler.class.getName();
        // Flat name/value array whose index 3 holds the log folder, which the last step replaces.
        // LastNdays 1 with scale hours asks for the hour that ends at END.
        String[] query = {"FetchSummary", "1", "LogFolder", HOME + "/logs", "BaseFilePrefix", "platform.log",
            "LogPattern", "%d %5p [%t] - %m%n", "ProcessInstanceId", PREFIX, "LastNdays", "1", "LastNscale", "hours", "EndDate", END};
        TestWebApp.Response r = TestWebApp.post(url(handler), query);
        // ORDER's steps must be listed in the order they ran, from Start to End, while REFUSED
        // stops at Start with the exception.
        assertTrue(r.body, r.body.contains(">" + ORDER + "</a></td><td>OrderProcess</td>\n    <td>STATE_NODE: Start<br/>"
                + "TRANSITION_ACTION_TYPE: ExecuteRulesTransitionAction<br/>DECISION_NODE: CheckOrder<br/>STATE_NODE: Approved<br/>STATE_NODE: End<br/></td>"));
        assertTrue(r.body, r.body.contains(">" + REFUSED + "</a></td><td>OrderProcess</td>\n    <td>STATE_NODE: Start<br/>EXCEPTION_NODE_TYPE: Exception in process execution<br/></td>"));

        // Sends back only the session cookie (the part before the first ';') from the summary
        // request, so the detail lookup reads the instances that this summary found. The
        // upper-cased id checks that the match ignores case.
        String detail = TestWebApp.send("GET", url(handler, "QueriedProcessInstanceID", ORDER.toUpperCase()), null, null, r.cookie.split(";")[0]).body;
        assertTrue(detail, detail.contains("<td>DECISION_NODE</td><td>CheckOrder</td>"));
        assertTrue(detail, detail.contains("<td>STATE_NODE</td><td>Approved</td>\n    <td></td><td>End</td>"));

        // An empty temporary folder holds no logs, so ORDER can still be listed only if the
        // handler reuses what it cached from the first query.
        query[3] = Files.createTempDirectory("nologs").toString();
        assertTrue(TestWebApp.post(url(handler), query).body.contains(">" + ORDER + "</a>"));
    }

    @Test
    public void logConsoleListsInstancesNewestFirstAndFiltersLines() throws Exception {
        String handler = LogConsoleHandler.class.getName();
        String[] files = {"logFolder", HOME + "/logs", "BaseFileName", "platform.log", "logPattern", "%d %5p [%t] - %m%n",
            "LastNdays", "1", "lastNscale", "hrs", "enddate", END};
        // UNKNOWN was posted last and ORDER first, so a newest-first listing puts them in that
        // order of index.
        String list = TestWebApp.post(url(handler, files), "listPids", "1", "ProcessInstanceId", PREFIX).body;
        assertTrue(list, list.indexOf(UNKNOWN) < list.indexOf(REFUSED) && list.indexOf(REFUSED) < list.indexOf(ORDER));
        // Each row shows start and end time stamps, a number, and then the transition action with
        // its own start, end and duration in milliseconds.
        assertTrue(list, list.matches("(?s).*>" + ORDER + "</a></td><td>OrderProcess</td>\n    <td>[-\\d :,]+</td><td>[-\\d :,]+</td>\n    <td>\\d+</td>\n"
                + "    <td>com.bt.platform.services.process.actions.ExecuteRulesTransitionAction [-\\d :,]+ - [-\\d :,]+ \\(\\d+ ms\\).*"));
        assertTrue(list, list.contains("<tr><td>java.lang.IllegalArgumentException</td><td>" + UNKNOWN + " </td></tr>"));
        assertTrue(list, list.contains("<tr><td>java.lang.IllegalStateException</td><td>" + REFUSED + " </td></tr>"));

        // filterRequest returns only ERROR lines for REFUSED, with the stack trace joined by
        // "<br>" line ends and the cause naming state Start.
        String lines = TestWebApp.post(url(handler, files), "filterRequest", "1", "LogLevel", "ERROR", "ProcessInstanceId", REFUSED).body;
        assertTrue(lines, lines.matches("<html><body>[-\\d :,]+ ERROR \\[OrderProcess:" + REFUSED + "\\] - Exception in process execution<br>\n"
                + "java.lang.Exception: Unable to run event OrderShipped on process OrderProcess:" + REFUSED + "<br>\n(?s).*"
                + "Caused by: java.lang.IllegalStateException: Event OrderShipped is not accepted in state Start<br>.*"));
    }

    @Test
    public void logConsoleListingClosesTheLogFiles() throws Exception {
        // Copies the log into a fresh folder, so any open handle to that copy could only come from
        // the handler's listing.
        File log = Files.copy(Paths.get(HOME, "logs", "platform.log"), Files.createTempDirectory("logs").resolve("platform.log")).toFile();
        String list = TestWebApp.post(url(LogConsoleHandler.class.getName(), "logFolder", log.getParent(), "BaseFileName", "platform.log",
                "logPattern", "%d %5p [%t] - %m%n", "LastNdays", "1", "lastNscale", "hrs", "enddate", END), "listPids", "1", "ProcessInstanceId", PREFIX).body;
        assertTrue(list, list.contains(">" + ORDER + "</a>"));
        // /proc/self/fd holds one link for each descriptor this process has open, on Linux only.
        // If none resolves to the copy, the listing closed every file it opened.
        for (File fd : new File("/proc/self/fd").listFiles()) {
            assertFalse(log.getCanonicalPath().equals(fd.getCanonicalPath()));
        }
    }

    @Test
    public void messageAnalysisListsTheFilesByInstanceAndReadsOne() throws Exception {
        String handler = MessageAnalysisHandler.class.getName();
        String page = TestWebApp.post(url(handler), "FetchSummary", "1", "LogFolder", HOME + "/messages", "ProcessInstanceId", PREFIX,
                "LastNdays", "1", "LastNscale", "hours").body;
        assertTrue(page, page.contains("<td>" + REFUSED + "</td><td>OrderChannel</td>"));
        // Groups 1 to 3 are the time of day shown in a row, and group 4 is the six digits after
        // the id in its file name. The loop needs two such rows, Received and Shipped, and for
        // each the name stamp must equal the displayed time.
        Matcher m = Pattern.compile("<td>" + ORDER + "</td><td>OrderChannel</td><td>[-\\d]+ (\\d\\d):(\\d\\d):(\\d\\d)</td>\\s*<td><a[^>]*>Msg_"
                + ORDER + "_(\\d{6})_").matcher(page);
        for (int i = 0; i < 2; i++) {
            assertTrue(page, m.find());
            assertEquals(m.group(4), m.group(1) + m.group(2) + m.group(3));
        }

        // First file by sorted name, the OrderReceived message.
        String file = messages(ORDER).get(0).toString();
        String text = TestWebApp.get(url(handler, "FileToBeRead", file)).body;
        // A stored message reads as Channel and MessageId lines, further header lines, a blank
        // line, and then the raw XML body.
        assertTrue(text, text.matches("Channel: OrderChannel\nMessageId: " + ORDER + "\n(?s).*\n\n<Order\\w+ id=\"" + ORDER + "\"/>\n"));
    }

    @Test
    public void messageAnalysisReadsNoFileOutsideTheMessageFolder() throws Exception {
        // The log file lies outside the messages folder and does contain ORDER, so seeing ORDER
        // would mean the handler read it.
        String text = TestWebApp.get(url(MessageAnalysisHandler.class.getName(), "FileToBeRead", HOME + "/logs/platform.log")).body;
        assertFalse(text, text.contains(ORDER));
    }

    @Test
    public void messageConsoleListsAFolderByAgeAndContentAndShowsAFile() throws Exception {
        String handler = MessageConsoleHandler.class.getName();
        List<Path> files = messages(ORDER);
        // shipped occurs only in the second message, so it tells the two files apart.
        String folder = files.get(0).getParent().toString(), shipped = "OrderShipped id=\"" + ORDER + "\"";
        String list = TestWebApp.get(url(handler, "logFolder", folder, "LastNdays", "1", "lastNscale", "hrs", "Pattern", shipped)).body;
        String[] names = {files.get(0).getFileName().toString(), files.get(1).getFileName().toString()};
        // The plain-text Pattern filter must keep the OrderShipped file and drop the OrderReceived
        // one.
        assertTrue(list, list.contains(">" + names[1] + "</a>") && !list.contains(names[0]));
        // An end date 86,400,000 ms (one day) back with a one-hour window leaves out files written
        // just now.
        String yesterday = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss").format(new Date(System.currentTimeMillis() - 86400000L));
        assertFalse(TestWebApp.get(url(handler, "logFolder", folder, "LastNdays", "1", "lastNscale", "hrs", "enddate", yesterday)).body.contains(names[0]));

        // Opening a file shows its text HTML-escaped with "<br>" at each line end.
        String shown = TestWebApp.get(url(handler, "openFile", folder + File.separator + names[1])).body;
        assertTrue(shown, shown.startsWith("<html><body>Channel: OrderChannel<br>") && shown.contains("&lt;" + shipped + "/&gt;<br>"));
    }

    @Test
    public void messageConsoleFindsARegexInsideAFile() throws Exception {
        List<Path> files = messages(ORDER);
        // With regex true, "OrderShip\\w+" matches OrderShipped but not OrderReceived, so only the
        // second file is listed.
        String list = TestWebApp.get(url(MessageConsoleHandler.class.getName(), "logFolder", files.get(0).getParent().toString(),
                "Pattern", "OrderShip\\w+ id=\"" + ORDER + "\"", "regex", "true")).body;
        assertTrue(list, list.contains(">" + files.get(1).getFileName() + "</a>") && !list.contains(">" + files.get(0).getFileName() + "</a>"));
    }

    @Test
    public void messageConsoleOpensNoFileOutsideTheMessageFolder() throws Exception {
        // A path outside the message folder is refused with the not-accessible message instead of
        // being shown.
        String shown = TestWebApp.get(url(MessageConsoleHandler.class.getName(), "openFile", HOME + "/logs/platform.log")).body;
        assertTrue(shown, !shown.contains(ORDER) && shown.contains("The requested directory/file is not accessible"));
    }
}
