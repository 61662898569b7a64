package com.bt.platform.services.rules.utils;

import com.bt.platform.services.rules.RuleEngineProvider;

/**
 * Runs a named rule of a rule repository on the current RuleExecutionContext.
 */
public final class BeanShellScriptUtils {

    private BeanShellScriptUtils() {
    }

    public static void call(String ruleRepositoryName, String ruleName) throws Exception {
        RuleEngineProvider.getInstance().getDefaultRuleEngine()
                .run(RuleRepositoryCache.getInstance().getRuleRepository(ruleRepositoryName).getRule(ruleName));
    }
}
