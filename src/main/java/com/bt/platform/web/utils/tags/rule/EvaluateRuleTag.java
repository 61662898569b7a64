/*
 * JSP body tag that runs a rule written as XML in its body. The start tag puts the page context
 * into RuleExecutionContext as "_pageContext". When a rule repository is set, it also calls
 * BeanShellScriptUtils with the repository and rule names. After the body is buffered, a non-blank
 * body is unmarshalled by Castor into a Rule and run on the default rule engine. doFinally resets
 * the execution context whether the tag succeeds or fails.
 */
package com.bt.platform.web.utils.tags.rule;

import com.bt.platform.services.rules.Rule;
import com.bt.platform.services.rules.RuleEngine;
import com.bt.platform.services.rules.RuleEngineProvider;
import com.bt.platform.services.rules.RuleExecutionContext;
import com.bt.platform.services.rules.utils.BeanShellScriptUtils;
import com.bt.platform.services.utils.xml.castor.CastorUtils;

import java.io.StringReader;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.BodyContent;
import javax.servlet.jsp.tagext.BodyTagSupport;
import javax.servlet.jsp.tagext.TryCatchFinally;

public class EvaluateRuleTag extends BodyTagSupport implements TryCatchFinally {
	
	private String ruleName;	
	private String ruleRepositoryName;
	
	public EvaluateRuleTag() {}
	
	public void setRuleName( String ruleName ) { 
		this.ruleName = ruleName;
	}
	
	public void setRuleRepository( String ruleRepoName ) { 
		this.ruleRepositoryName = ruleRepoName;
	}	
	
	public int doStartTag() throws JspException {
		RuleExecutionContext.addAttribute( "_pageContext", pageContext );
		if(ruleRepositoryName != null) {
			try {				
				BeanShellScriptUtils.call( ruleRepositoryName, ruleName );
			} catch (Exception e) {
				throw new JspException(e);
			}
		}
		// Buffering captures the body as BodyContent for doAfterBody instead of writing it to the
		// page.
		return EVAL_BODY_BUFFERED;
	}
	
    public int doAfterBody() throws JspException {
        try { 
            BodyContent bc = getBodyContent();
            String body = bc.getString();
        	// A body that is empty or only whitespace runs no rule.
        	if ( body != null && !body.trim().equals("") ) {
        		Rule rule = ( Rule )CastorUtils.unmarshal(new StringReader(body));
        		RuleEngine engine = RuleEngineProvider.getInstance().getDefaultRuleEngine();
        		engine.run( rule );
        	}
			// SKIP_BODY means the body is evaluated and run only once.
			return SKIP_BODY;
		} catch (Exception e) {
			throw new JspException(e);
		}
    }

    public void doCatch(Throwable t) throws Throwable {
        // Rethrowing sends the error on to the page, and the container still calls doFinally.
        throw t;
    }

    public void doFinally() {
        RuleExecutionContext.reset();
    }
}
