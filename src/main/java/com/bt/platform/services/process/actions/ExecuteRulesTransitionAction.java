/*
 * Feeds the process model, then the event's attributes, then the event itself into a rule engine
 * and runs it. Afterwards only the attributes that the run added or changed are collected, and
 * they go both into the model and onto the event as its reply.
 */
package com.bt.platform.services.process.actions;

import com.bt.platform.services.process.Process;
import com.bt.platform.services.process.event.Event;
import com.bt.platform.services.rules.RuleEngine;
import com.bt.platform.services.rules.RuleEngineProvider;
import com.bt.platform.services.rules.RuleExecutionContext;
import com.bt.platform.services.rules.utils.RuleRepositoryCache;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

/**
 * Runs the rules of the rule file the parameter names on the process model, the event's
 * attributes and the event itself (_event). What the rules set goes into the model and is the
 * event's reply.
 */
public class ExecuteRulesTransitionAction implements TransitionAction {

    public void execute(Event event, Process process, String parameter) throws Exception {
        RuleEngine engine = RuleEngineProvider.getInstance().getDefaultRuleEngine(
                RuleRepositoryCache.getInstance().getRuleRepository(parameter));
        try {
            for (Map.Entry<String, Object> entry : process.getModel().entrySet()) {
                engine.addInputParameter(entry.getKey(), entry.getValue());
            }
            // The event's attributes are passed after the model's, so for a name in both the
            // event's value is added last.
            for (Map.Entry<String, Object> entry : event.getAttributes().entrySet()) {
                engine.addInputParameter(entry.getKey(), entry.getValue());
            }
            engine.addInputParameter("_event", event);
            // A copy of the attributes taken before the run; the values after the run are compared
            // with it to find what the rules set.
            Map<String, Object> inputs = new HashMap<String, Object>(RuleExecutionContext.getAttributes());
            engine.run();
            Map<String, Object> results = new LinkedHashMap<String, Object>();
            for (Map.Entry<String, Object> entry : RuleExecutionContext.getAttributes().entrySet()) {
                // Objects.equals counts null as equal to null, so an attribute left as it was is
                // skipped: x=1 before and x=1 after is dropped, while x=1 before and x=2 after is
                // kept as x=2.
                if (!Objects.equals(inputs.get(entry.getKey()), entry.getValue())) {
                    results.put(entry.getKey(), entry.getValue());
                }
            }
            // The model and the reply get the same changed entries, in the order they were found.
            process.getModel().putAll(results);
            event.setReply(results);
        } finally {
            // Called whether or not the run throws, so the engine is always reset after this
            // action.
            engine.reset();
        }
    }
}
