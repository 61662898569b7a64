/*
 * Sends a hand-written message to a JMS channel from the postJMSMessage page: a GET shows the
 * page, and a POST with non-blank xmlContent builds a JMSRequest from the content, the named
 * channel and the parsed headers, then dispatches it with a new JMSSender.
 */
package com.bt.platform.web.tools.diagnostic.handlers;

import com.bt.platform.services.transport.jms.JMSRequest;
import com.bt.platform.services.transport.jms.JMSSender;
import com.bt.platform.utils.logger.Logger;
import com.bt.platform.utils.utilities.StringUtils;

import java.io.IOException;
import java.util.HashMap;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Posts JMS Messages 
 */
public class PostJMSMessageHandler extends AbstractDiagnosticHandler{
	
	
	private static Logger logger = Logger.getLogger(PostJMSMessageHandler.class); 
	private static final String MESSAGE_EDITOR_URL="../docroot/jsp/platform/postJMSMessage.jsp"; 
	
	
	@Override
	protected void handleGetRequest(HttpServletRequest request,
				HttpServletResponse response) throws ServletException, IOException {
			forward(request, response, getDefaultForwardURL());
	
	}

	@Override
	protected void handlePostRequest(HttpServletRequest request,
			HttpServletResponse response) throws ServletException, IOException {
			
			String xmlContent=request.getParameter("xmlContent");
			// Blank or whitespace-only content just redisplays the page and sends nothing.
			if(xmlContent==null || xmlContent.trim().equals("")){
				forward(request, response, getDefaultForwardURL());
				return;
			}
		
			HashMap headers= StringUtils.stringToPropsMap(request.getParameter("headers"));
			// channelName is passed as given, possibly null; no default is applied here.
			JMSRequest jmsReq=new JMSRequest(xmlContent,request.getParameter("channelName"),headers);
			JMSSender sender=new JMSSender();
			try{
				sender.dispatch(jmsReq);
				forward(request, response, getDefaultForwardURL(),"Message dispatched successfully");
			} catch (Throwable e) {
				error(request, response, "Unable to send JMS message", e);
				return;
			}
	
	}

	@Override
	protected String getDefaultForwardURL() {
		return MESSAGE_EDITOR_URL;
	}

	@Override
	protected Logger getLogger() {
		return logger;
	}
}
