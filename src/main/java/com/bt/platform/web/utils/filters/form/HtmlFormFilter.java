/*
 * Runs a form post through the rest of the chain as XML, then renders the result with a view. It
 * takes the requestXml and viewName parameters and answers 404 for views under WEB-INF or
 * META-INF. Otherwise the chain gets a request whose body is the XML and a response that buffers
 * its output in memory. The buffered output is then stored as the responseXml attribute, and the
 * original request and response are forwarded to the view.
 */
package com.bt.platform.web.utils.filters.form;

import com.bt.platform.utils.logger.Logger;

import java.io.IOException;
import java.net.URLDecoder;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class HtmlFormFilter implements Filter { 
	
	private FilterConfig config;

	private static Logger logger = Logger.getLogger( HtmlFormFilter.class );
	
	public void init(FilterConfig filterConfig) {
		config = filterConfig;
	}

	public void doFilter(ServletRequest req, ServletResponse res, FilterChain chain) throws IOException, ServletException {
		HttpServletRequest request = ( HttpServletRequest )req;
		HttpServletResponse response = ( HttpServletResponse )res;
		String xml = req.getParameter( "requestXml" );
		String viewName = req.getParameter( "viewName" );
		// The view is a page of this webapp, never one under WEB-INF or META-INF, encoded or not.
		String viewPath = URLDecoder.decode( viewName, "UTF-8" ).toUpperCase();
		// The match ignores case, so "%2Fweb-inf%2Fa.jsp" decodes to "/web-inf/a.jsp" and
		// uppercases to "/WEB-INF/A.JSP", which is rejected.
		if ( viewPath.contains( "WEB-INF" ) || viewPath.contains( "META-INF" ) ) {
			response.sendError( HttpServletResponse.SC_NOT_FOUND );
			return;
		}
		logger.debug( "Invoking HtmlFormFilter: " + xml );
		FormXmlRequest formXmlReq = new FormXmlRequest( request, xml );
		FormXmlResponse formXmlRes = new FormXmlResponse( response, request );
		chain.doFilter( formXmlReq, formXmlRes );
		// getResponseContent flushes the wrapper's writer first, so text still held by the writer
		// is included. The attribute goes on the original request, where the forwarded view can
		// read it.
		request.setAttribute( "responseXml", formXmlRes.getResponseContent() );
		// The forward uses the unwrapped response, so only the view's output reaches the client;
		// the chain's output arrives only through the attribute.
		config.getServletContext().getRequestDispatcher( viewName ).forward( request, response );
	}

	public void destroy() {
		config = null;
	}

}
