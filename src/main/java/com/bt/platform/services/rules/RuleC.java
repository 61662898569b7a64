/*
 * A rule made of a condition and an action, both scripts run by the given evaluator.
 */
package com.bt.platform.services.rules;

import com.bt.platform.services.rules.expression.ExpressionEvaluator;
import com.bt.platform.utils.utilities.StringUtils;

/**
 * A single rule: its action runs when its condition, if it has one, is true.
 */
public class RuleC implements Rule {

    private String name;

    private String condition;

    private String action;

    public void execute(ExpressionEvaluator evaluator) throws Exception {
        // The action runs only when the condition returns Boolean.TRUE; a result of "true" as a
        // string or null skips it. An empty or null condition always runs the action.
        if (StringUtils.isEmpty(condition) || Boolean.TRUE.equals(evaluator.evaluate(condition))) {
            evaluator.evaluate(action);
        }
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCondition() {
        return condition;
    }

    public void setCondition(String condition) {
        this.condition = condition;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }
}
