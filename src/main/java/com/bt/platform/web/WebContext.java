package com.bt.platform.web;

import com.bt.platform.domain.workflow.WorkflowMessage;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * This provides access to HttpServletRequest, HttpServletResponse and the WorkflowMessage.
 * The values are held per thread and overwritten per request.
 */

public class WebContext{

	private static ThreadLocal context = new ThreadLocal();
	private static ThreadLocal workflowContext = new ThreadLocal();
	
	/**
	* request, & response key.
	*/
	private static final String HTTP_REQUEST = "HTTP_REQUEST";
	private static final String HTTP_RESPONSE = "HTTP_RESPONSE";


	/**
	 * The context will be initialized when the request processing starts.
	 * The RequestProcessor will initialize the request and response.
	 */
	static void intialize(HttpServletRequest req, HttpServletResponse res){
		Map contextObj = new HashMap(2);
		contextObj.put(HTTP_REQUEST, req);
		contextObj.put(HTTP_RESPONSE, res);
		context.set(contextObj);
	}

	
	/**
	 * 
	 * @param message
	 * 
	 * sets thread local workflow
	 */
	static void setWorkflowMessage(WorkflowMessage message){
		workflowContext.set(message);
	}

	/**
	 * This will get the HttpServletRequest.
	 */
	public static HttpServletRequest getRequest(){
		return (HttpServletRequest)((Map)context.get()).get(HTTP_REQUEST);
	}

	/**
	 * This gets the HttpServletResponse.
	 */
	public static HttpServletResponse getResponse(){
		return (HttpServletResponse)((Map)context.get()).get(HTTP_RESPONSE);
	}

	/**
	 * This will return the current WorkflowMessage instance.
	 */
	public static WorkflowMessage currentWorkflowMessage(){
		return (WorkflowMessage)workflowContext.get();
	}

}
