package com.bt.platform.web.utils.tags.rule;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.bt.platform.web.TestWebApp;
import com.bt.platform.web.tools.diagnostic.handlers.ExecuteRuleEventHandler;

import org.junit.Test;

public class EvaluateRuleTagTest {

    /**
     * The README's example page: the named rule of config/rules/PageRules.xml, then the rule of the tag's body. The
     * tag leaves nothing on the thread for the rule console's next run there.
     */
    @Test
    public void examplePageShowsTheEffectOfTheNamedRuleAndOfTheBodyRule() throws Exception {
        for (int i = 0; i < 10; i++) {
            String body = TestWebApp.get("/docroot/jsp/rules/greeting.jsp?name=Ann").body;
            assertTrue(body, body.contains("<p>Hello Ann</p>") && body.contains("<p>HELLO ANN</p>"));
            String console = TestWebApp.post("/servlet/controller?EventHandlerClass=" + ExecuteRuleEventHandler.class.getName(),
                    "formEvent", "ExecuteRuleEvent", "ruleAttrs", "a=1", "ruleExpression", "<rule name=\"r\"><action>b = a + 1;</action></rule>").body;
            assertTrue(console, console.contains("b=11\n"));
            assertFalse(console, console.contains("_pageContext") || console.contains("Hello Ann"));
        }
    }
}
