package com.bt.platform.services.scheduler.tasks;

import com.bt.platform.services.Task;
import com.bt.platform.services.rules.RuleEngine;
import com.bt.platform.services.rules.RuleEngineProvider;
import com.bt.platform.services.rules.RuleExecutionContext;
import com.bt.platform.services.rules.RuleRepository;
import com.bt.platform.services.rules.utils.RuleRepositoryCache;
import com.bt.platform.utils.logger.Logger;

import java.util.Map;

/**
 * Runs the rule named by the parameter "RuleName" of the rule file that "RuleFile" names (every
 * rule of the file when no name is given), on all the parameters, and logs the attributes after it.
 */
public class ExecuteRuleTask implements Task {

    private static final Logger logger = Logger.getLogger(ExecuteRuleTask.class);

    public void execute(Map parameters) throws Exception {
        String ruleFile = (String) parameters.get("RuleFile");
        String ruleName = (String) parameters.get("RuleName");
        RuleRepository repository = RuleRepositoryCache.getInstance().getRuleRepository(ruleFile);
        RuleEngine engine = RuleEngineProvider.getInstance().getDefaultRuleEngine(repository);
        try {
            for (Object name : parameters.keySet()) {
                engine.addInputParameter((String) name, parameters.get(name));
            }
            if (ruleName == null) {
                engine.run();
            } else {
                engine.run(repository.getRule(ruleName));
            }
            logger.info("Rules of " + ruleFile + " ran: " + RuleExecutionContext.getAttributes());
        } finally {
            engine.reset();
        }
    }
}
