package com.bt.platform.services.rules;

import com.bt.platform.services.rules.expression.ExpressionEvaluator;

/**
 * A named rule: BeanShell run on the attributes of the RuleExecutionContext.
 */
public interface Rule {

    public String getName();

    public void execute(ExpressionEvaluator evaluator) throws Exception;
}
