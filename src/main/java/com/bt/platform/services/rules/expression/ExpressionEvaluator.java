package com.bt.platform.services.rules.expression;

import com.bt.platform.services.rules.RuleExecutionContext;

import java.util.Map;

import bsh.Interpreter;

/**
 * Evaluates BeanShell with the attributes of the RuleExecutionContext as variables; the variables
 * the script sets go back into the context.
 */
public class ExpressionEvaluator {

    private final Interpreter interpreter = new Interpreter();

    public Object evaluate(String script) throws Exception {
        for (Map.Entry<String, Object> e : RuleExecutionContext.getAttributes().entrySet()) {
            interpreter.set(e.getKey(), e.getValue());
        }
        Object result = interpreter.eval(script);
        for (String name : interpreter.getNameSpace().getVariableNames()) {
            if (!"bsh".equals(name)) {
                RuleExecutionContext.addAttribute(name, interpreter.get(name));
            }
        }
        return result;
    }
}
