package com.bt.platform.web.utils.tags.rule;

import static org.junit.Assert.assertTrue;

import com.bt.platform.web.TestWebApp;

import org.junit.Test;

public class EvaluateRuleTagTest {

    /** The README's example page: the named rule of config/rules/PageRules.xml, then the rule of the tag's body. */
    @Test
    public void examplePageShowsTheEffectOfTheNamedRuleAndOfTheBodyRule() throws Exception {
        String body = TestWebApp.get("/docroot/jsp/rules/greeting.jsp?name=Ann").body;
        assertTrue(body, body.contains("<p>Hello Ann</p>") && body.contains("<p>HELLO ANN</p>"));
    }
}
