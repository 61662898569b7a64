/*
 * Serves a diagnostic page that either runs rule XML on the default rule engine or saves rule
 * definition XML to a file, chosen by the "formEvent" parameter. To run, the XML is unmarshalled
 * with Castor into a single rule, a rule definition or a list of rules, and wrapped into one rule
 * where needed. The rule runs with the HTTP request, the response and user attributes as inputs,
 * and the context attributes are written back to the page. Saving checks the XML type the same way
 * and writes it under the install root. Any other event just shows the page.
 */
package com.bt.platform.web.tools.diagnostic.handlers;

import com.bt.platform.services.rules.Rule;
import com.bt.platform.services.rules.RuleDefinition;
import com.bt.platform.services.rules.RuleEngine;
import com.bt.platform.services.rules.RuleEngineProvider;
import com.bt.platform.services.rules.RuleExecutionContext;
import com.bt.platform.services.rules.RuleSetC;
import com.bt.platform.services.rules.expression.ExpressionEvaluatorFactory;
import com.bt.platform.services.utils.xml.castor.CastorUtils;
import com.bt.platform.utils.utilities.FileUtils;
import com.bt.platform.utils.utilities.StringUtils;

import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 *This class executes rule XML on the rule engine and saves rule definitions to file for the diagnostic of the application.
 *
 */
public class ExecuteRuleEventHandler extends AbstractDiagnosticHandler {
	
	private static final String DEFAULT_FORWARD_URL = "../docroot/jsp/platform/executerules.jsp";
	
	@Override
	protected String getDefaultForwardURL() {
		return DEFAULT_FORWARD_URL;
	}

	@Override
	protected void handlePostRequest(HttpServletRequest request,HttpServletResponse response) throws ServletException, IOException {
		processRequest(request,response);	
	}

	@Override
	protected void handleGetRequest(HttpServletRequest request,HttpServletResponse response) throws ServletException, IOException {
		processRequest(request,response);
	}

	
	private void processRequest(HttpServletRequest request,HttpServletResponse response) throws ServletException, IOException
	{
		String formEvent=request.getParameter("formEvent");
		if("ExecuteRuleEvent".equals(formEvent))
		{
			String ruleExpression=request.getParameter("ruleExpression");
			if(!StringUtils.isEmpty(ruleExpression))
			{
				// "ruleAttrs" is turned into a key/value map by StringUtils.stringToPropsMap. Each
				// entry becomes an engine input parameter beside httpRequest and httpResponse.
				HashMap<String, String> ruleAttrs=StringUtils.stringToPropsMap(request.getParameter("ruleAttrs"));
				
				RuleEngine ruleEngine=RuleEngineProvider.getInstance().getDefaultRuleEngine();
				Rule rule;
				try {
				    Object obj = CastorUtils.unmarshal(new StringReader(ruleExpression));
					  
				    // A single Rule is run as it is. A RuleDefinition's rules or a bare list are
				    // wrapped in a RuleSetC named "_DefaultRule", so the engine gets one rule
				    // object.
				    if (obj instanceof Rule){
				        rule = (Rule) obj;
				    }
				    else if(obj instanceof RuleDefinition){
				    	RuleDefinition def = (RuleDefinition) obj;
				    	// An empty definition ends with an error. The return still passes through
				    	// the finally block, so the engine is reset.
				    	if(def.getRules().size()==0){
				    		error(request,response,"Unable to create rule",null);
				    		 return;
				    	}
				    	else{
				    		rule = new RuleSetC("_DefaultRule",def.getRules());
				    	}
				    }	
				    else{
				    	// Any other unmarshalled object is cast to a list of rules. A different
				    	// type throws ClassCastException, which reaches the catch below.
				    	List<Rule> rules = (List<Rule>)obj;
				    	rule = new RuleSetC("_DefaultRule",rules);
				    }	
				    
					if(rule==null)
					{
						error(request,response,"Unable to create rule",null);
					}else
					{
						// The engine is given a new expression evaluator before the inputs are
						// added and the rule runs.
						ruleEngine.init(ExpressionEvaluatorFactory.newExpressionEvaluator());
						ruleEngine.addInputParameter("httpRequest", request);
						ruleEngine.addInputParameter("httpResponse", response);
						if(ruleAttrs!=null)
						{
							for(String key:ruleAttrs.keySet())
								ruleEngine.addInputParameter(key,ruleAttrs.get(key));
						}
						ruleEngine.run(rule);
						// Results are read from RuleExecutionContext, not from the engine, and
						// turned into one string by propsMapToStr for display.
						Map<String, Object> attributes=RuleExecutionContext.getAttributes();
						String resultAttrs=StringUtils.propsMapToStr(attributes);
						request.setAttribute("resultAttrs", resultAttrs);
						forward(request, response,getDefaultForwardURL());
					}
				} catch (Exception e) {
					error(request,response,"Exception in Rule Execution",e);
					getLogger().error("Exception in Rule Execution",e);
				}finally
				{
					// Reset runs on every path through the try, whether it succeeds, fails or
					// returns early, so this request's inputs are cleared from the engine.
					ruleEngine.reset();
				}
			}
			else
			{
				logger.warn("No rule expression specified");
				forward(request,response,getDefaultForwardURL(),"Please specify a valid rule XML");
			}
		}
		else if ("SaveEvent".equals(formEvent))
		{	
			String ruleFileName=request.getParameter("ruleFileName");
			if(!StringUtils.isEmpty(ruleFileName))
			{
					String ruleExpression=request.getParameter("ruleExpression");
					// The file name is taken relative to the "install.root" system property when
					// that property is set, with a separator added if missing. For example, root
					// "/opt/app" and name "rules/r.xml" give "/opt/app/rules/r.xml". Without the
					// property the name is used as given.
					String propRoot=System.getProperty("install.root");
					String absFileName=ruleFileName;
					if(!StringUtils.isEmpty(propRoot))
					{
						if(!propRoot.endsWith("/") && !propRoot.endsWith("\\"))
							propRoot=propRoot+"/";
						absFileName=propRoot+ruleFileName;
					}
					File f=new File(absFileName);
					// An existing file is never overwritten; the page is shown again with an error
					// message.
					if(f.exists()){
						request.setAttribute("errorMessage", "File already exists.Please specify a different name");
						forward(request, response,getDefaultForwardURL());
					}else
					{
						try{
							 // The XML is parsed only to check its type. The original request
							 // text, not a re-marshalled object, is what gets written.
							 Object obj = CastorUtils.unmarshal(new StringReader(ruleExpression));
							 
							 // Only a RuleDefinition is saved; single-rule and rule-list XML is
							 // refused. Missing parent directories are created before writing.
							 if(obj instanceof RuleDefinition){
							    File parentDir = f.getParentFile();
							    if(parentDir != null)
							        parentDir.mkdirs();
						        FileUtils.writeToFile(ruleExpression, f);
						        forward(request, response,getDefaultForwardURL(),"Rule XML saved to file");
						    }else{
						    	//this is for rule set and single rule xmls
						    	request.setAttribute("errorMessage", "Unable to save rule XML to file: Invalid rule XML");
						        forward(request, response,getDefaultForwardURL());
						    }
						   }
						    catch (Exception e) {
						    	getLogger().error("Unable to save rule XML to file",e);
						    	request.setAttribute("errorMessage", "Unable to save rule XML to file: "+e.getMessage());
						    	forward(request, response,getDefaultForwardURL());
						    }
					}
			}
			else
			{
				logger.warn("No rule file name specified");
				forward(request,response,getDefaultForwardURL(),"Please specify name of the rule file");
			}
		}
		else
			forward(request, response,getDefaultForwardURL());
	}
}
