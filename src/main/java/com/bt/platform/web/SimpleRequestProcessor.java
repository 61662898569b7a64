package com.bt.platform.web;

import com.bt.platform.domain.workflow.WorkflowMessage;
import com.bt.platform.domain.workflow.WorkflowMessageC;
import com.bt.platform.services.persistence.hibernate.HibernateSessionManager;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * This class will process the HttpServletRequest and HttpServletResponse.
 * Based on the type passed by servlet. It will obtain corresponding EventHandler ,
 * create the WorkflowMessage and process the request.
 *
 */

public class SimpleRequestProcessor{

	/**
	 * Configurations are hold in the configuration object.
	 */
	protected EventHandlerConfig eventHandlerConfig;

	/**
	 * Simple hash map of eventhandlers.
	 */
	protected Map eventHandlers = new HashMap(16);

	/**
	 * If there is no event handler specified in configuration it will fallback with the default
	 * event handler.
	 */
	protected EventHandler defaultEventHandler;

	/**
	 * Request parameter names.
	 */
	private String EVENT_HANDLER_CLASS_NAME= "EventHandlerClass";
	private String EVENT_NAME = "EventName";

	/**
	 * Initializes SimpleRequestProcessor associated with EventhandlerMapping
	 */
	public void init(EventHandlerConfig eventHandlerConfig) {
		this.eventHandlerConfig = eventHandlerConfig;
		initializeEventHandlers();
	}

	/**
	 * This method will execute the business logic associated with the eventhandler.
	 * Any failure is wrapped in a ServletException.
	 */
	public void process(HttpServletRequest request, HttpServletResponse response) throws ServletException{

		//Initialize the web context.
		initialize(request, response);
		EventHandler handler = getEventHandler(request);
		try{
			WorkflowMessage message = getWorkflowMessage(request);
			message.addAttribute("httpResponseObj", response);
			handler.handleEvent(message);
			handleResponse(request, response, message);
		}catch(Exception e)
		{
			throw new ServletException("Unable to execute handler", e);
		}// end of catch
		finally{
			try{
				HibernateSessionManager.closeAll();
			}catch(Exception e){
				// ignored: session cleanup must not mask the request outcome
			}

		}

	}

	/**
	 * This method will obtain the EventHandler based on the configuration.
	 * If the eventhandler is not configured. It will check if the parameter has
	 * EventHandlerClass. If neither is found it will throw a ServletException.
	 */
	protected EventHandler getEventHandler(HttpServletRequest request)
	throws ServletException{
		EventHandler eventHandler = null;

		String eventType = request.getParameter(EVENT_NAME);

		if (eventType != null){
			eventHandler = (EventHandler)eventHandlers.get(eventType);
		}

		if (eventHandler == null){
			String eventHandlerClass = request.getParameter(EVENT_HANDLER_CLASS_NAME);
			if (eventHandlerClass != null){
				try{
					// Only an EventHandler class is initialised and instantiated.
					Class handlerType = Class.forName(eventHandlerClass, false, SimpleRequestProcessor.class.getClassLoader());
					if (!EventHandler.class.isAssignableFrom(handlerType))
						throw new ClassCastException(eventHandlerClass + " is not an EventHandler");
					eventHandler = (EventHandler)handlerType.newInstance();
				}catch(Exception e)
				{
					throw new ServletException("Unable to instantiate EventHandler",e);
				}
			}else
				throw new ServletException("Unable to find EventHandler");
		}
		return eventHandler;
	}


	protected WorkflowMessage getWorkflowMessage(HttpServletRequest request){
		WorkflowMessage message  = new WorkflowMessageC(request);
		WebContext.setWorkflowMessage(message);
		return message;
	}

	/**
	 * This is callback method for sending the response. After handling the request.
	 * Based on the forward value the request is send.
	 * @param request
	 * @param response
	 * @param message
	 * @throws ServletException
	 * @throws IOException
	 */
	protected void handleResponse(HttpServletRequest request, HttpServletResponse response, WorkflowMessage message)
	throws ServletException, IOException{
		String forwardName = null;

		if (forwardName != null)
		{
			RequestDispatcher rd = request.getRequestDispatcher(forwardName);
			rd.forward(request, response);
		}
	}

	/**
	 * This method creates the EventHandler objects using the configutration.
	 * For Each event mapped in the config file. We do the following steps
	 * 1. look for event mapping if not found look for default event
	 * 2. load the class based on the event mapping
	 * 3. if fail to load appropriate class throw exception..
	 *
	 */
	private void initializeEventHandlers(){
		Map eventHandlerMappings = eventHandlerConfig.getEventHandlerMappings();
		if (eventHandlerMappings == null)
			return;

		EventHandlerMapping handlerMapping;
		EventHandler handler;
		Iterator iterator = eventHandlerMappings.keySet().iterator();
		String eventType;
		String handlerClass;
		while(iterator.hasNext()){
			eventType = (String) iterator.next();
			handlerMapping = (EventHandlerMapping)eventHandlerMappings.get(eventType);
			handlerClass = null;
			handler = null;
			if (handlerMapping != null){
				handlerClass = handlerMapping.getHandlerClass();
			}

			if (handler == null){
				try{
					handler = (EventHandler)Class.forName(handlerClass).newInstance();
				}catch(Exception e)
				{
					if (defaultEventHandler == null){
						try{
							handlerClass = eventHandlerConfig.getDefaultEventHandlerClass();
							defaultEventHandler = (EventHandler)Class.forName(handlerClass).newInstance();
						}catch(Exception ex)
						{
							throw new RuntimeException("Invalid event mapping unable to get handler for the eventtype:" + eventType);
						}
					}
					handler = defaultEventHandler;
				}
			}
			eventHandlers.put(eventType, handler);
		}//end of while

	}


	/**
	 * This method will initialize the web contex.
	 * @param request
	 * @param response
	 */
	protected void initialize(HttpServletRequest request, HttpServletResponse response){
		WebContext.intialize(request, response);
	}

}
