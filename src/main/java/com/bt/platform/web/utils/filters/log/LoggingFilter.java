/*
 * Tags each request's log output with who made it and logs the start and end of the request.
 * Before the chain runs, the log context is set to the session user's name, or else the session
 * id, or else "Anonymous". The finally block clears that context whether the chain returns or
 * throws.
 */
package com.bt.platform.web.utils.filters.log;

import com.bt.platform.domain.model.User;
import com.bt.platform.utils.logger.Logger;
import com.bt.platform.utils.logger.log4j.Log4jLogger;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class LoggingFilter implements Filter {
	
	private FilterConfig config;
	private String userIdSessionKey;
	
	private static final String USER_ID_KEY = "USER_KEY";

	public LoggingFilter() {
	}

	public void init(FilterConfig filterConfig) {
		config = filterConfig;
		// The init parameter USER_KEY names the session attribute that holds the logged-in User.
		userIdSessionKey = config.getInitParameter( USER_ID_KEY );
	}

	public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws IOException, ServletException {
		// Passing false means a request without a session gets "Anonymous" and no session is
		// created just for logging.
		HttpSession session = ( (HttpServletRequest) request ).getSession(false);
		if ( session != null ) { 
			// Whatever is stored under the key is cast to User, so an object of another type
			// throws ClassCastException before the chain runs.
			User user = ( User )session.getAttribute(userIdSessionKey);
			if ( user != null ) {
				Log4jLogger.setLogContext( user.getUserName() ); 
			} else { 
				Log4jLogger.setLogContext( session.getId() ); 
			} 
		} else { 
			Log4jLogger.setLogContext( "Anonymous" ); 
		}
		Logger.getLogger().debug( "Client request" ); 			
		try {
			chain.doFilter( request, response );
			// This line is reached only when the chain returns normally; an exception skips the
			// "done" entry.
			Logger.getLogger().debug( "Client request done" ); 
		} finally {
			// A failed request must not leave its context on the pooled thread.
			Log4jLogger.removeLogContext();
		}
	}

	public void destroy() {
	}

}
