package com.bt.platform.services.rules;

import com.bt.platform.services.rules.expression.ExpressionEvaluator;
import com.bt.platform.services.rules.expression.ExpressionEvaluatorFactory;

/**
 * Runs rules, on the attributes of the RuleExecutionContext, with an expression evaluator.
 */
public class RuleEngine {

    private final RuleRepository repository;

    private ExpressionEvaluator evaluator = ExpressionEvaluatorFactory.newExpressionEvaluator();

    RuleEngine(RuleRepository repository) {
        this.repository = repository;
    }

    public void init(ExpressionEvaluator evaluator) {
        this.evaluator = evaluator;
    }

    public void addInputParameter(String name, Object value) {
        RuleExecutionContext.addAttribute(name, value);
    }

    /** Runs every rule of the repository, in order; without a repository, none. */
    public void run() throws Exception {
        if (repository != null) {
            for (Rule rule : repository.getRules()) {
                run(rule);
            }
        }
    }

    public void run(Rule rule) throws Exception {
        rule.execute(evaluator);
    }

    /** Clears the attributes of this thread's rule execution. */
    public void reset() {
        RuleExecutionContext.reset();
    }
}
