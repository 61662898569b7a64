package com.bt.platform.services.rules.expression;

public final class ExpressionEvaluatorFactory {

    private ExpressionEvaluatorFactory() {
    }

    /** A BeanShell evaluator of its own. */
    public static ExpressionEvaluator newExpressionEvaluator() {
        return new ExpressionEvaluator();
    }
}
