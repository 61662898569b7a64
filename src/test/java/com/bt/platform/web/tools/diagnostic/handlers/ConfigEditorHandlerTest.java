/*
 * Exercises the console's configuration editor through the controller servlet, which picks the
 * handler from the EventHandlerClass parameter. File-scheme edits are staged under a changes root,
 * while the live file under install is left as it was. The database schemes store definitions,
 * make them usable at once, and can export them back to files. ConfigurationChangeEventHandlerTest
 * reuses the URL, INSTALL and read members.
 */
package com.bt.platform.web.tools.diagnostic.handlers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.bt.platform.services.rules.utils.RuleRepositoryCache;
import com.bt.platform.web.TestWebApp;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.junit.Test;

public class ConfigEditorHandlerTest {

    static final String URL = "/servlet/controller?EventHandlerClass=" + ConfigEditorHandler.class.getName();

    /**
     * The install root under platform.home; each test creates the files it needs inside it.
     */
    static final File INSTALL = new File(System.getProperty("platform.home"), "install");

    static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    @Test
    public void listsShowsAndStagesProcessDefinitionFiles() throws Exception {
        String location = "config/process/OrderProcess.xml";
        File live = new File(INSTALL, location);
        live.getParentFile().mkdirs();
        // Seeds the live file from the classpath resource at the same relative path, replacing any
        // copy that an earlier run left behind.
        try (InputStream in = getClass().getClassLoader().getResourceAsStream(location)) {
            Files.copy(in, live.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        String original = read(live);
        // A new changes root for each run, so staged files from earlier runs cannot satisfy the
        // checks.
        File changes = new File(System.getProperty("platform.home"), "changes" + System.nanoTime());
        assertTrue(TestWebApp.get(URL + "&configType=fileproc").body.contains(location));

        // Opens the file for editing while passing the install and changes roots; the reply must
        // show the file's content.
        String body = TestWebApp.post(URL, "configLocation", location, "EditFile", "EditFile", "scheme", "fileproc",
                "installroot", INSTALL.getPath(), "changesroot", changes.getPath()).body;
        assertTrue(body, body.contains("<process-definition name=\"OrderProcess\">"));

        String changed = original.replace("<state name=\"End\"/>", "<state name=\"End\"/><state name=\"Hold\"/>");
        // This post leaves out the roots and sends no session cookie, yet the staged copy must
        // still land under the changes root given before, so the handler keeps the roots across
        // requests.
        body = TestWebApp.post(URL, "configLocation", location, "EditFile", "EditFile", "scheme", "fileproc",
                "configXML", changed).body;
        assertTrue(body, body.contains("Configuration updated successfully"));
        // Staging writes the new text to current/ under the changes root and records the location
        // in current/changelog.xml, while the live file stays unchanged.
        assertEquals(changed, read(new File(changes, "current/" + location)));
        assertTrue(read(new File(changes, "current/changelog.xml")).contains(location));
        assertEquals(original, read(live));

        // With no scheme and a location that was never opened, the save reports an error and
        // stages nothing for that location.
        body = TestWebApp.post(URL, "configLocation", "config/Other.xml", "EditFile", "EditFile", "configXML", changed).body;
        assertTrue(body, body.contains("Error in loading/saving the configuration"));
        assertFalse(new File(changes, "current/config/Other.xml").exists());
    }

    @Test
    public void showsNoFileOutsideTheInstallRoot() throws Exception {
        // A relative path that climbs out of the install root is refused with a read error, and no
        // editor textarea is rendered.
        String body = TestWebApp.post(URL, "configLocation", "../logs/platform.log", "EditFile", "EditFile", "scheme", "fileproc",
                "installroot", INSTALL.getPath()).body;
        assertTrue(body, body.contains("Cannot read from location") && !body.contains("<textarea"));
    }

    @Test
    public void storesDefinitionsInTheDatabaseReloadsAndExportsThem() throws Exception {
        String location = "rules/DbRules" + System.nanoTime() + ".xml";
        for (String rule : new String[] {"first", "second"}) {
            TestWebApp.post(URL, "configLocation", location, "scheme", "dbrule", "installroot", INSTALL.getPath(),
                    "configXML", "<rule-definition><rule name=\"" + rule + "\"><action>x = 1;</action></rule></rule-definition>");
            assertEquals(rule, RuleRepositoryCache.getInstance().getRuleRepository("dbrule://" + location).getRule(rule).getName());
        }
        // A process stored under the dbprocess scheme must be usable straight away: an event
        // submitted to a new instance of it is dispatched.
        String process = "DbProcess" + System.nanoTime();
        TestWebApp.post(URL, "configLocation", process, "scheme", "dbprocess", "configXML", "<process-definition name=\""
                + process + "\"><state name=\"Start\"><transition event=\"Go\" to=\"End\"/></state><state name=\"End\"/></process-definition>");
        String body = PostEventHandlerTest.submit(process, "Go", "D" + System.nanoTime());
        assertTrue(body, body.contains("Event dispatched successfully"));

        // The export actions write the stored rule and process definitions to files of the same
        // name under the install root.
        TestWebApp.post(URL, "configLocation", "all", "ExportAllRules", "1");
        assertTrue(read(new File(INSTALL, location)).contains("<rule name=\"second\">"));
        TestWebApp.post(URL, "configLocation", "all", "ExportAllProc", "1");
        assertTrue(read(new File(INSTALL, process)).contains("<transition event=\"Go\" to=\"End\"/>"));

        // Truncated XML is refused as invalid.
        body = TestWebApp.post(URL, "configLocation", location, "scheme", "dbrule", "configXML", "<rule-definition").body;
        assertTrue(body, body.contains("The xml is not valid."));
    }
}
