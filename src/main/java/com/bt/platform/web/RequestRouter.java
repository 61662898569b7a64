/*
 * Runs a rule engine over each incoming request, as a servlet or as a filter, to decide where the
 * request is forwarded. Both init methods load the rule repository from the "FilterRuleFile" init
 * parameter, or from the default classpath file. doFilter, doGet and doPost all call process.
 * process publishes the wrapped request, response, servlet and POST flag to RuleExecutionContext,
 * runs the rules, then reads back "_forwardUri", "_foreignContextUri" and "_IsRelativeToContext"
 * to pick a RequestDispatcher. The nested wrapper can buffer the request body so it can be read
 * again after forwarding.
 */
package com.bt.platform.web;

import com.bt.platform.services.rules.ClassPathRuleRepository;
import com.bt.platform.services.rules.RuleEngine;
import com.bt.platform.services.rules.RuleEngineProvider;
import com.bt.platform.services.rules.RuleExecutionContext;
import com.bt.platform.utils.logger.Logger;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.RequestDispatcher;
import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.ServletInputStream;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;
import javax.servlet.http.HttpServletResponse;

/**
 * This is implmentation of Filter.
 * This is established to route the filter the request based on the Route mappings
 * which is configured in the filter rule file.
 *
 */
public class RequestRouter extends HttpServlet implements Filter{
	private static Logger logger = Logger.getLogger(RequestRouter.class);
	private static String DEFAULT_FILTER_RULE_FILE_NAME = "config/rules/FilterRules.xml";
	/**
	 * Static, so every instance shares one repository and the most recent init call, from either
	 * path, replaces it.
	 */
	private static ClassPathRuleRepository ruleRepo;
	private FilterConfig filterConfig;

	
	@Override
	public void init(ServletConfig config) throws ServletException{
		super.init(config);
		
		String filterRuleFileName = config.getInitParameter("FilterRuleFile");
		if (filterRuleFileName == null)
			filterRuleFileName = DEFAULT_FILTER_RULE_FILE_NAME;

		ruleRepo = new ClassPathRuleRepository(filterRuleFileName);
	}

	public void init(FilterConfig filterConfig) throws ServletException{
		this.filterConfig = filterConfig;
		String filterRuleFileName = filterConfig.getInitParameter("FilterRuleFile");
		ruleRepo = new ClassPathRuleRepository(filterRuleFileName == null ? DEFAULT_FILTER_RULE_FILE_NAME : filterRuleFileName);
	}

	public void doFilter(ServletRequest servletRequest,  ServletResponse servletResponse, FilterChain filterChain)
	throws IOException, ServletException
	{
		HttpServletRequest request = (HttpServletRequest)servletRequest;
		HttpServletResponse response = (HttpServletResponse)servletResponse;
		boolean isPost = "POST".equals(request.getMethod());
		// The filter chain is not invoked: the request always ends in a forward, a 404 or a
		// ServletException.
		process(request, response, filterConfig.getServletContext(), isPost);
	}

	protected void doGet(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException{
		process(req, res, getServletConfig().getServletContext(), false);
	}

	protected void doPost(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException{
		process(req, res, getServletConfig().getServletContext(), true);
	}


	private void process(HttpServletRequest req, HttpServletResponse res, ServletContext ctx, boolean isPost)
	throws ServletException, IOException{
		RuleEngine ruleEngine = null;
		try{
			HttpServletRequestWrapperImpl wrappedReq = new HttpServletRequestWrapperImpl(req);
			// The attributes are added before run() so they are already in the context while the
			// rules execute.
			ruleEngine = RuleEngineProvider.getInstance().getDefaultRuleEngine(ruleRepo);
			RuleExecutionContext.addAttribute("_request", wrappedReq);
			RuleExecutionContext.addAttribute("_response", res);
			RuleExecutionContext.addAttribute("_servlet", this);
			RuleExecutionContext.addAttribute("_isPost", Boolean.valueOf(isPost));
			ruleEngine.run();
			// Results the rules may have placed in the context; any of them may be absent.
			String foreignContextUri = (String)RuleExecutionContext.getAttribute("_foreignContextUri");
			String forwardUri = (String)RuleExecutionContext.getAttribute("_forwardUri");
			Object val = RuleExecutionContext.getAttribute("_IsRelativeToContext");
			// A missing or non-Boolean "_IsRelativeToContext" leaves the default of true.
			boolean isRelativeToContext = true;
			if (val != null && (val instanceof Boolean)){
				isRelativeToContext = ((Boolean)val).booleanValue();
			}

			// Without a rule-supplied target, forward to the same path relative to the context.
			if (forwardUri == null){
				// Example: context "/app", URI "/app/orders/list" and query "id=5" give the path
				// "/orders/list?id=5".
				String contextPath = req.getContextPath();
				String requestUri = req.getRequestURI();
				if (contextPath.length() > 0)
					requestUri = requestUri.substring(contextPath.length());
				StringBuilder sb = new StringBuilder(requestUri);
				String queryString = req.getQueryString();
				if (queryString != null)
					sb.append("?").append(queryString);
				forwardUri = sb.toString();
			}
			logger.debug("Foreign Context Uri: " + foreignContextUri);
			logger.debug("Forward Uri: " + forwardUri);
			RequestDispatcher rd = null;
			// Relative mode resolves the path against the root of this context, or of the foreign
			// context when one is named. Otherwise req.getRequestDispatcher resolves it against
			// the current request and ignores the foreign context.
			if (isRelativeToContext){
				if (foreignContextUri != null){

					rd = ctx.getContext(foreignContextUri).getRequestDispatcher(forwardUri);
				}else
					rd = ctx.getRequestDispatcher(forwardUri);
			}else{
				rd = req.getRequestDispatcher(forwardUri);
			}

			
			// A null dispatcher means no target could be resolved, so the client gets a 404.
			if (rd != null){
				// The wrapper is forwarded rather than req, so a body already buffered by
				// getContent can still be read downstream.
				rd.forward(wrappedReq, res);

			}else{
				logger.error("Unable to forward request : " +forwardUri + " in context :" + foreignContextUri);
				res.sendError(HttpServletResponse.SC_NOT_FOUND);
			}
		}catch(Exception e)
		{
			logger.error(e.getMessage(), e);
			throw new ServletException(e);
		}
		finally{
			// The engine is reset in finally, even after a failure, so its state does not carry
			// over to the next request.
			if (ruleEngine != null)
				ruleEngine.reset();
		}// end of finally


	}// end of method

	/**
	 * Request wrapper that can replay the body once getContent has read it from the underlying
	 * request.
	 */
	public static class HttpServletRequestWrapperImpl extends HttpServletRequestWrapper{
	
		private String content;
		private InputStream is;
		
		public HttpServletRequestWrapperImpl(HttpServletRequest request){
			super(request);
		}
		
		@Override
		public BufferedReader getReader()
		throws IOException {
			// Until getContent has buffered the body, both readers delegate to the original
			// request.
			if (content == null)
				return super.getReader();
			else{
				return new BufferedReader(new StringReader(content));
			}
		}
		@Override
		public ServletInputStream getInputStream()
			throws IOException{
			if (content == null)
				return super.getInputStream();
			else{
				return new  ServletInputStream(){
		                                    // The byte stream is created on the first read and
		                                    // kept in a field. Every stream returned by this
		                                    // wrapper therefore reads from one shared position,
		                                    // and the bytes use the platform default charset.
		                                    @Override public synchronized int read() throws IOException {
		                                                 if (is == null)
		                                                     is = new ByteArrayInputStream(content.getBytes());
		                                                 return is.read();
		                                             }
		                                         };
			}
	

		}	
	
		/**
		 * The first call drains the underlying reader into content. Later calls, and the readers
		 * above, use that copy.
		 */
		public String getContent() throws IOException {
				if (content == null)
					extractBody();
				return content;
		}

		private void extractBody()
		throws IOException	
		{
			BufferedReader br =	super.getReader();
			// If the reader is null, content stays null and the next getContent call tries again.
			if (br != null){
	        	StringBuilder tempBuf = new StringBuilder();
	    		char[] buf = new char[2048];
	    		int length = 0;
	    		while ((length = br.read(buf)) != -1) {
	    			tempBuf.append(buf, 0, length);
	    		}
	    		content = tempBuf.toString();
			}
			
		}
	}

}
