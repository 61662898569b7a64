/*
 * Sends a hand-written message to an MQ queue from the postMQMessage page. A GET shows the page. A
 * POST with non-blank xmlContent copies the host, port, queue manager, queue, optional server
 * channel and parsed headers into an MQRequest and sends it with a new MQSender.
 */
package com.bt.platform.web.tools.diagnostic.handlers;

import com.bt.platform.services.transport.jms.mq.MQRequest;
import com.bt.platform.services.transport.jms.mq.MQSender;
import com.bt.platform.utils.logger.Logger;
import com.bt.platform.utils.utilities.StringUtils;

import java.io.IOException;
import java.util.HashMap;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class PostMQMessageHandler extends AbstractDiagnosticHandler{
	
	
private static Logger logger = Logger.getLogger(PostMQMessageHandler.class); 
private static final String MESSAGE_EDITOR_URL="../docroot/jsp/platform/postMQMessage.jsp"; 
	
	@Override
	protected void handleGetRequest(HttpServletRequest request,
				HttpServletResponse response) throws ServletException, IOException {
			forward(request, response, getDefaultForwardURL());
	
	}

	@Override
	protected void handlePostRequest(HttpServletRequest request,
			HttpServletResponse response) throws ServletException, IOException {
			
			String xmlContent=request.getParameter("xmlContent");
			// Blank or whitespace-only content redisplays the page and nothing is sent.
			if(xmlContent==null || xmlContent.trim().equals("")){
				forward(request, response, getDefaultForwardURL());
				return;
			}
		
			HashMap headers= StringUtils.stringToPropsMap(request.getParameter("headers"));
			String host=request.getParameter("host");
			String port=request.getParameter("port");
			String queueManagerName=request.getParameter("queueMgrName");
			String queueName=request.getParameter("queueName");
			String serverChannelName=request.getParameter("serverChannel");
			MQRequest req=new MQRequest();
			req.setHost(host);
			// The port is passed on as the raw string parameter.
			req.setPort(port);
			req.setQueueManagerName(queueManagerName);
			req.setQueueName(queueName);
			// The server channel is set only when given, so an empty field leaves the MQRequest's
			// own value in place.
			if(serverChannelName!=null && !serverChannelName.equals("")){
				req.setServerChannelName(serverChannelName);
			}
			req.setProperties(headers);
			req.setRequestData(xmlContent);
			// The request is stored as an attribute before sending, so it is on the request
			// whichever response follows.
			request.setAttribute("MQRequest", req);
			MQSender sender=new MQSender();
			try{
				sender.send(req);
				forward(request, response, getDefaultForwardURL(),"Message dispatched successfully");
			} catch (Throwable e) {
				error(request, response, "Unable to send MQ message", e);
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
