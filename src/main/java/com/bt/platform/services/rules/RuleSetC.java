/*
 * Groups rules under one name so that they run as a single rule.
 */
package com.bt.platform.services.rules;

import com.bt.platform.services.rules.expression.ExpressionEvaluator;

import java.util.List;

/**
 * Rules run one after the other, as one rule.
 */
public class RuleSetC implements Rule {

    private final String name;

    private final List<Rule> rules;

    public RuleSetC(String name, List<Rule> rules) {
        this.name = name;
        this.rules = rules;
    }

    public String getName() {
        return name;
    }

    public void execute(ExpressionEvaluator evaluator) throws Exception {
        // Runs in list order with one evaluator; the first exception stops the remaining rules.
        for (Rule rule : rules) {
            rule.execute(evaluator);
        }
    }
}
