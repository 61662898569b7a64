package com.bt.platform.services.rules;

/**
 * Hands out rule engines: each caller gets its own.
 */
public class RuleEngineProvider {

    private static final RuleEngineProvider instance = new RuleEngineProvider();

    public static RuleEngineProvider getInstance() {
        return instance;
    }

    /** An engine that runs the rules it is given. */
    public RuleEngine getDefaultRuleEngine() {
        return new RuleEngine(null);
    }

    /** An engine whose run() runs the rules of the repository. */
    public RuleEngine getDefaultRuleEngine(RuleRepository repository) {
        return new RuleEngine(repository);
    }
}
