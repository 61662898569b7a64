/*
 * Drives the scheduler monitor handler over HTTP through the test web app. It adds tasks by form
 * fields and by XML, reads back the task list and the task details, and checks that duplicate
 * names, bad cron expressions and unknown classes are rejected. It also cancels a task and waits
 * for scheduled runs to happen. Each task carries a marker parameter equal to its name, so `runs`
 * can count its executions in the platform log and `await` can poll that count.
 */
package com.bt.platform.web.tools.diagnostic.handlers;

import static org.junit.Assert.assertTrue;

import com.bt.platform.web.TestWebApp;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.Callable;

import org.junit.Test;

public class SchedulerMonitorHandlerTest {

    static final String HANDLER = "/servlet/controller?EventHandlerClass=" + SchedulerMonitorHandler.class.getName();

    static final String RULE_TASK = "com.bt.platform.services.scheduler.tasks.ExecuteRuleTask";

    /**
     * Builds an addTask form for the rule task whose params end in marker=name, then appends the
     * caller's extra name/value pairs. `copyOf` pads the array with nulls and `arraycopy` fills
     * them. Returns the response body.
     */
    static String add(String name, String... pairs) throws Exception {
        String[] all = {"addTask", "1", "taskName", name, "taskClassName", RULE_TASK,
            "params", "RuleFile=config/rules/OrderRules.xml\nRuleName=Approve\nmarker=" + name};
        String[] both = java.util.Arrays.copyOf(all, all.length + pairs.length);
        System.arraycopy(pairs, 0, both, all.length, pairs.length);
        return TestWebApp.post(HANDLER, both).body;
    }

    static void await(Callable<Boolean> condition) throws Exception {
        // Polls up to 100 times, 100 ms apart (about 10 s), then checks once more so that a
        // timeout fails the test.
        for (int i = 0; i < 100 && !condition.call(); i++) {
            Thread.sleep(100);
        }
        assertTrue(condition.call());
    }

    /** How many times the rule task of that name has logged its run. */
    static int runs(String name) throws Exception {
        String log = new String(Files.readAllBytes(Paths.get(System.getProperty("platform.home"), "logs", "platform.log")),
                StandardCharsets.UTF_8);
        // The trailing comma keeps marker=t1 from matching marker=t12. The -1 limit keeps a
        // trailing empty piece, so a match at the end of the log still counts. For example, "a
        // marker=t1, b marker=t1," splits into 3 pieces, which gives 2 runs.
        return log.split("marker=" + name + ",", -1).length - 1;
    }

    @Test
    public void tasksAreAddedShownRunWhenDueAndCancelled() throws Exception {
        // A nanoTime-based name keeps markers from earlier runs in the same log from matching.
        String name = "t" + System.nanoTime();
        String body = add(name, "taskGroup", "g", "recurrenceType", "CronRecurrence", "cronExpr", "0 * * * ?");
        assertTrue(body, body.contains("<td>g</td><td>" + name + "</td>") && body.contains(RULE_TASK));
        body = TestWebApp.get(HANDLER + "&showDetails=1&name=" + name + "&group=g").body;
        assertTrue(body, body.contains("RuleName=Approve") && body.contains("cron 0 * * * ?"));
        // Same name and group as the task just added.
        assertTrue(add(name, "taskGroup", "g").contains("Task with same name/group already exists"));
        body = TestWebApp.get(HANDLER + "&cancelTask=1&name=" + name + "&group=g").body;
        assertTrue(body, body.contains("Task:" + name + ":g: cancelled successfully.") && !body.contains("<td>" + name));
        assertTrue(TestWebApp.get(HANDLER + "&showDetails=1&name=" + name + "&group=g").body.contains("The task is no longer scheduled."));

        // A three-field cron expression, which the scheduler rejects.
        assertTrue(add(name, "recurrenceType", "CronRecurrence", "cronExpr", "0 * *").contains("Exception while scheduling task"));
        assertTrue(TestWebApp.post(HANDLER, "addTask", "1", "taskName", name, "taskClassName", "no.Such").body.contains("No such class no.Such"));

        // repeatCount 1 means the first run plus one repeat, so the wait below expects 2 runs. The
        // name is reusable because the earlier task was cancelled.
        add(name, "recurrenceType", "SimpleRecurrence", "repeatCount", "1", "repeatInterval", "1", "repeatIntervalScale", "1");
        await(() -> runs(name) == 2);
        // A separate name+"x" marker with repeat-count 0, so exactly one run is expected.
        String xml = "<scheduler persistent=\"true\"><task name=\"" + name + "x\" group=\"g\" class-name=\"" + RULE_TASK + "\">"
                + "<parameter name=\"RuleFile\" value=\"config/rules/OrderRules.xml\"/><parameter name=\"marker\" value=\"" + name + "x\"/>"
                + "<parameter name=\"RuleName\" value=\"Approve\"/><simple-recurrence repeat-count=\"0\"/></task></scheduler>";
        assertTrue(TestWebApp.post(HANDLER, "addTask", "1", "requestConfigType", "XML", "xmlConfig", xml).body.contains("Task(s) scheduled successfully."));
        await(() -> runs(name + "x") == 1);
    }
}
