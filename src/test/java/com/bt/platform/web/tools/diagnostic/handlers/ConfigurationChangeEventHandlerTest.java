/*
 * Walks through the change workflow. A process definition is staged through the config editor,
 * then committed under a version, which installs it over the live file, keeps the replaced file as
 * a backup and reloads the process. The change is then rolled back and committed again. runs shows
 * which definition is live by submitting an event to a fresh ChangeTest instance. The steps must
 * run in this order, because each commit installs what the steps before it staged.
 */
package com.bt.platform.web.tools.diagnostic.handlers;

import static com.bt.platform.web.tools.diagnostic.handlers.ConfigEditorHandlerTest.INSTALL;
import static com.bt.platform.web.tools.diagnostic.handlers.ConfigEditorHandlerTest.read;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.bt.platform.web.TestWebApp;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

public class ConfigurationChangeEventHandlerTest {

    static final String URL = "/servlet/controller?EventHandlerClass=" + ConfigurationChangeEventHandler.class.getName();

    static final String LOCATION = "config/process/ChangeTest.xml";

    static final String PROCESS = "<process-definition name=\"ChangeTest\"><state name=\"Start\">"
            + "<transition event=\"Go\" to=\"End\"/></state><state name=\"End\"/></process-definition>";

    /**
     * Stages xml as the new text of LOCATION under the given changes root, and fails the test
     * unless the editor reports success.
     */
    static void stage(String xml, File changes) throws Exception {
        assertTrue(TestWebApp.post(ConfigEditorHandlerTest.URL, "configLocation", LOCATION, "EditFile", "EditFile",
                "scheme", "fileproc", "installroot", INSTALL.getPath(), "changesroot", changes.getPath(), "configXML", xml)
                .body.contains("Configuration updated successfully"));
    }

    static String commit(String version) throws Exception {
        return TestWebApp.post(URL, "action", "commit", "version", version, "description", "change " + version).body;
    }

    static boolean runs(String event) throws Exception {
        return PostEventHandlerTest.submit("ChangeTest", event, "C" + System.nanoTime()).contains("Event dispatched successfully");
    }

    @Test
    public void commitsInstallAndReloadTheStagedFilesAndRollbacksStageTheBackups() throws Exception {
        File live = new File(INSTALL, LOCATION);
        live.getParentFile().mkdirs();
        Files.write(live.toPath(), PROCESS.getBytes("UTF-8"));
        File changes = new File(System.getProperty("platform.home"), "changes" + System.nanoTime());
        // v1 adds a Cancel transition from Start to End, so only a loaded v1 dispatches Cancel.
        String v1 = PROCESS.replace("</state><state name=\"End\"/>", "<transition event=\"Cancel\" to=\"End\"/></state><state name=\"End\"/>");
        stage(v1, changes);
        // The change page lists the staged file with its type ProcessDef, and staging alone leaves
        // the live file untouched.
        assertTrue(TestWebApp.get(URL).body.contains("<td>" + LOCATION + "</td><td>ProcessDef</td>"));
        assertEquals(PROCESS, read(live));

        assertTrue(commit("v1").contains("Configuration changes loaded successfully"));
        assertEquals(v1, read(live));
        // Committing v1 copies the replaced live file to change-v1 under the changes root before
        // installing the staged file.
        assertEquals(PROCESS, read(new File(changes, "change-v1/" + LOCATION)));
        assertTrue(runs("Cancel"));

        // The staged text renames Cancel to Stop; after the v10 commit the process accepts Stop
        // and no longer accepts Cancel.
        stage(v1.replace("\"Cancel\"", "\"Stop\""), changes);
        commit("v10");
        assertTrue(runs("Stop") && !runs("Cancel"));

        // Rolling back v10 stages its backup, which is v1, in current/, so the next commit brings
        // Cancel back.
        String body = TestWebApp.post(URL, "action", "rollback", "versions", "v10").body;
        assertTrue(body, body.contains("Configuration changes rolled back successfully") && body.contains("Rollback change for versions: v10"));
        assertEquals(v1, read(new File(changes, "current/" + LOCATION)));
        // A version containing a comma is refused, and what was staged remains to be committed as
        // v11.
        assertTrue(commit("v,11").contains("Exception in finalizeChange"));
        commit("v11");
        assertTrue(runs("Cancel") && !runs("Stop"));
        // The history log lists the committed versions newest first, each followed by a comma; the
        // refused version and the rolled-back v10 do not appear.
        assertEquals("v11,v1,", read(new File(changes, "changehistory.log")));
        body = TestWebApp.get(URL).body;
        assertTrue(body, body.contains("change v1") && body.contains("Nothing is staged."));

        File moved = new File(changes, "moved");
        // Changing the changes root sets the changes.root system property to the new path with a
        // trailing slash.
        TestWebApp.post(URL, "action", "updatechangesroot", "changesroot", moved.getPath());
        assertEquals(moved.getPath() + "/", System.getProperty("changes.root"));
    }
}
