/*
 * Lets a diagnostic user post an event into the process runtime, either at once or as a scheduled
 * task. A GET only shows the editor page. A POST either loads a stored EventRuntimeC by id for
 * editing (resubmitEvent), or, for formEvent SubmitEvent, reads the form, builds the event in
 * createEvent and hands it to submitEventNow or createAndEnqueueEventTask. Every forward goes
 * through the overridden forward, which either sends to a caller-supplied ForwardUrl or fills the
 * process and event name lists via setDefaults. The persistence delegator is static and shared by
 * all requests.
 */
package com.bt.platform.web.tools.diagnostic.handlers;

import com.bt.platform.services.persistence.QueryC;
import com.bt.platform.services.persistence.hibernate.HibernateDelegator;
import com.bt.platform.services.process.config.ProcessDefinition;
import com.bt.platform.services.process.event.AbstractEvent;
import com.bt.platform.services.process.event.Event;
import com.bt.platform.services.process.event.StateChangeEvent;
import com.bt.platform.services.process.impl.EventRuntimeC;
import com.bt.platform.services.process.impl.ProcessExecutionEngine;
import com.bt.platform.services.process.impl.ProcessManager;
import com.bt.platform.services.rules.RuleExecutionContext;
import com.bt.platform.services.scheduler.InvalidRecurrenceException;
import com.bt.platform.services.scheduler.SchedulerServiceFactory;
import com.bt.platform.services.scheduler.config.TaskConfig;
import com.bt.platform.services.scheduler.recurrence.CronRecurrence;
import com.bt.platform.services.scheduler.recurrence.Recurrence;
import com.bt.platform.services.scheduler.recurrence.SimpleRecurrence;
import com.bt.platform.services.scheduler.tasks.PostEventTask;
import com.bt.platform.utils.logger.Logger;
import com.bt.platform.utils.utilities.StringUtils;

import java.io.IOException;
import java.io.Serializable;
import java.lang.reflect.Constructor;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 
 * Purpose : This servlet is used for posting events / messages to the runtime.
 * User interface used for posting event is postEvent.jsp 
 * 
 */
public class PostEventHandler extends AbstractDiagnosticHandler {

	private static Logger logger = Logger.getLogger(PostEventHandler.class); 
	private static final String EVENT_EDITOR_URL="../docroot/jsp/platform/postEvent.jsp"; 
	/**
	 * One delegator, created when the class loads, serves every resubmit lookup.
	 */
	private static HibernateDelegator persistenceService=new HibernateDelegator(true);
	private static final String DATE_FORMAT = "dd-MM-yyyy HH:mm:ss";
	
	
	@Override
	protected void handleGetRequest(HttpServletRequest request,
			HttpServletResponse response) throws ServletException, IOException {
		
		forward(request, response, getDefaultForwardURL());
	
	}

	@Override
	protected void handlePostRequest(HttpServletRequest request,
			HttpServletResponse response) throws ServletException, IOException {
		
		String formEvent=request.getParameter("formEvent");
		
		
		// The resubmit check runs first and returns on every path, so formEvent is ignored for
		// such requests.
		if("resubmitEvent".equals(request.getParameter("resubmitEvent"))){
			try{
				String eventId=request.getParameter("eventId");
				// A missing or non-numeric eventId throws inside the try and is reported as a
				// fetch failure.
				QueryC query=new QueryC("from com.bt.platform.services.process.impl.EventRuntimeC where objectId= :objectId","objectId",Long.parseLong(eventId));
				List events= persistenceService.fetch(query);
				if(events==null || events.isEmpty()){
					error(request, response, "Event does not exist: ",null);
					return;
				}
				// Only the first row of the result is used.
				EventRuntimeC event=(EventRuntimeC)events.get(0);
				request.setAttribute("editEvent", event);
				forward(request, response, this.getDefaultForwardURL());
				return;
			}catch(Exception exp){
				error(request, response, "Unable to fetch event for editing.", exp);
				return;
			}
		}
		
		// formEvent must be present on every other POST; a null value throws NullPointerException
		// here. Any value other than SubmitEvent just redisplays the editor.
		if(formEvent.equals("SubmitEvent")){
			// Fills the process and event lists before submitting; forward calls setDefaults again
			// unless a ForwardUrl is given.
			setDefaults(request, response);
			processSubmitEvent(request,response);
			return;
		}else{ // default
			forward(request, response, getDefaultForwardURL());
		}
	}

	@Override
	protected String getDefaultForwardURL() {
		return EVENT_EDITOR_URL;
	}

	@Override
	protected Logger getLogger() {
		return logger;
	}

	private void processSubmitEvent(HttpServletRequest request,
			HttpServletResponse response) throws ServletException, IOException {
		// Headers arrive as one string parameter and are parsed into a map whose entries become
		// event attributes in createEvent.
		HashMap headers= StringUtils.stringToPropsMap(request.getParameter("headers"));
		Event event=null;
		String eventClassName=request.getParameter("eventClass");
		String eventName=request.getParameter("eventName");
		String processInstanceId=request.getParameter("processInstanceId");
		// An empty instance id becomes null before it reaches the event constructor.
		if("".equals(processInstanceId))
			processInstanceId=null;
		String processName=request.getParameter("processName"); 
		String xmlContent=request.getParameter("xmlContent");
		String channelName=request.getParameter("channelName");
		// A blank channel defaults to DefaultInternalChannel.
		if(channelName==null || channelName.equals(""))
			channelName="DefaultInternalChannel";
		
		event=createEvent(eventClassName, processName, processInstanceId, eventName, channelName, headers,xmlContent,request,response);
		// createEvent returns null on any reflection failure, and that case ends in the error
		// page.
		if(event!=null){
			
			// Any non-empty isSchedulerTask value schedules the event instead of running it now.
			if(!StringUtils.isEmpty(request.getParameter("isSchedulerTask"))){
				createAndEnqueueEventTask(event, request,response);
			}else{
				submitEventNow(event,request,response);
			}
		}else{
			error(request, response, "Unable to create event", null);
		}
		
		
		
	} 
 
	
	private void createAndEnqueueEventTask(Event event, HttpServletRequest request, HttpServletResponse response){
		TaskConfig taskConfig=new TaskConfig();
		String eventName=event.getEventName();
		String processInstanceId=event.getProcessInstanceId();
		String processName=event.getProcessName();
		
		// The name joins the event name, then the instance id with no separator, then the current
		// millis. For event Start, instance 42 and millis 123456 it is
		// PostEvent:EventName=Start42:123456.
		String taskName="PostEvent:EventName="+eventName+(StringUtils.isEmpty(processInstanceId)?"":processInstanceId)+":"+System.currentTimeMillis();//default to the event name + processInstanceId
		String groupName=processName;// default to process name 
		taskConfig.setName(taskName);
		taskConfig.setGroup(groupName);
		taskConfig.setClassName(PostEventTask.class.getName());
		// The event object itself travels as the task parameter for PostEventTask.
		taskConfig.addParameter("Event", event);// set event object as the parameter.
		Recurrence recurrence=null;
		// Any recurrenceType other than SimpleRecurrence, including none, selects a cron
		// recurrence.
		if("SimpleRecurrence".equalsIgnoreCase(request.getParameter("recurrenceType"))){
			int repeatCount= -1;
			// These defaults apply when the fields are blank: repeat count -1 and an interval of
			// 3,600,000 ms, which is one hour.
			long repeatInterval= 1000*60*60; // once in a hour 
			if(!StringUtils.isEmpty(request.getParameter("repeatCount"))){
				repeatCount = Integer.parseInt(request.getParameter("repeatCount"));
			}
			if(!StringUtils.isEmpty(request.getParameter("repeatInterval"))){
				repeatInterval = Long.parseLong(request.getParameter("repeatInterval"));
				// The interval is multiplied by its scale and then by 1000; interval 5 with scale
				// 60 gives 300,000 ms. repeatIntervalScale must be numeric whenever repeatInterval
				// is given, or parseLong throws NumberFormatException, which this method does not
				// catch.
				repeatInterval=repeatInterval*Long.parseLong(request.getParameter("repeatIntervalScale"));
				repeatInterval=repeatInterval*1000;// to convert millis
			}
			recurrence=new SimpleRecurrence(taskName, groupName, repeatCount, repeatInterval);
			if(!StringUtils.isEmpty(request.getParameter("startTime"))){
				// An unparsable start time is logged and ignored, so no start time is set on the
				// recurrence.
				try{
					((SimpleRecurrence)recurrence).setStartTime(new SimpleDateFormat(DATE_FORMAT).parse(request.getParameter("startTime")));
				}catch(ParseException e){
					logger.warn("Ignoring parsing error of start date, will be scheduled for immediate start.", e);
				}
			}
		}else{
			String expr=request.getParameter("cronExpr");
			if(StringUtils.isEmpty(expr)){
				expr="0 * * * ?";
			}
			if(logger.isDebugEnabled()){
				logger.debug("Using cron expression : "+ expr);
			}
			recurrence=new CronRecurrence(taskName, groupName, expr);
			if(!StringUtils.isEmpty(request.getParameter("startTime"))){
				try{
					((CronRecurrence)recurrence).setStartTime(new SimpleDateFormat(DATE_FORMAT).parse(request.getParameter("startTime")));
				}catch(ParseException e){
					logger.warn("Ignoring parsing error of start date, will be scheduled for immediate start.", e);
				}
			}
		}
		
		String persistent=request.getParameter("isPersistent");
		
		boolean isPersistent=false;
		
		// Any non-empty isPersistent value picks the persistent scheduler instance.
		if(!StringUtils.isEmpty(persistent)){
			isPersistent=true;
		}
		
		try{
			// Only InvalidRecurrenceException is turned into an error page here.
			SchedulerServiceFactory.getSchedulerInstance(isPersistent).scheduleTask(taskConfig, recurrence);
		}catch(InvalidRecurrenceException e){
			error(request, response, "Unable to schedule event posting task", e);
			return;
		}
		// The confirmation message names the task and its group.
		forward(request, response, getDefaultForwardURL(),"Event posting task started successfully. Name:"+taskName+":Group:"+groupName);
	}
	
	
	/**
	 * Creates the event of the given class, or a StateChangeEvent when no class is given,
	 * and fills in its channel, header attributes and request content.
	 */
	private Event createEvent(String eventClassName, String processName, String processInstanceId, String eventName, String channelName,HashMap headers,Serializable xmlContent,HttpServletRequest request, HttpServletResponse response) {
		
		AbstractEvent event=null;
		
		// Without a class name the event is a StateChangeEvent. Otherwise the class needs a public
		// constructor taking three Strings and an Object, which is called with the event name,
		// instance id, process name and this handler.
		if(eventClassName ==null || eventClassName.equals("") ){
			event=new StateChangeEvent(eventName, processInstanceId, processName,this);
		}else{
        
    			Class[] clazzes=new Class[4];
    			clazzes[0]=String.class;
    			clazzes[1]=String.class;
    			clazzes[2]=String.class;
    			clazzes[3]=Object.class;
    			Constructor constructor=null;
    			try{
    				// The class is loaded and initialized through the thread context class loader.
    				// Any failure, including a class that is not an AbstractEvent, is logged and
    				// returns null.
    				constructor=Class.forName(eventClassName, true, Thread.currentThread().getContextClassLoader()).getConstructor(clazzes);
    				event=(AbstractEvent)constructor.newInstance(new Object[]{eventName,processInstanceId,processName,this});
    			}catch(Exception e){
    				getLogger().error("Unable to create event", e);
    				return null;
    			}
		}
		
		event.setChannel(channelName);
		// Each header entry is copied onto the event as an attribute before the XML content is set
		// as its request.
		Iterator<String> itr=headers.keySet().iterator();
		while(itr.hasNext()){
			String key=itr.next();
			event.addAttribute(key, headers.get(key));
		} 
		
		event.setRequest(xmlContent);
		return event;
	}

	private void submitEventNow(Event event,HttpServletRequest request, HttpServletResponse response){
		
		try{
			ProcessExecutionEngine.getInstance().run(event);
			// The reply is read from the event after run returns.
			Object result=event.getReply();
			// The event and its reply are published in the RuleExecutionContext: a Map reply is
			// spread into one attribute per key, and any other reply is stored as _eventReply. A
			// non-String key fails the cast and ends in the error page.
			RuleExecutionContext.addAttribute("_event", event);
			if(result!=null ){
				request.setAttribute("eventReply", result);
				if(result instanceof Map){
					Iterator itr=((Map)result).keySet().iterator();
					while(itr.hasNext()){
						String resultKey=(String)itr.next();
						RuleExecutionContext.addAttribute(resultKey, ((Map)result).get(resultKey));
					}
				}
				else{
					RuleExecutionContext.addAttribute("_eventReply", result);
				}
			}
			// The forward happens inside the try, so the page is built while these context
			// attributes are still set; the reset in finally runs afterwards on success and on
			// failure.
			forward(request, response, getDefaultForwardURL(),"Event dispatched successfully");
		}catch(Exception e ){
			error(request, response, "Unable to post event to process.", e);
		}finally{
			RuleExecutionContext.reset();
		}
	}
	
	
	@Override
	protected void forward(HttpServletRequest request,
			HttpServletResponse response, String url) {
		// A non-empty ForwardUrl parameter overrides the target and skips setDefaults.
		String forwardUrl=request.getParameter("ForwardUrl");
		if(forwardUrl!=null && !forwardUrl.equals("")){
			super.forward(request, response, forwardUrl);
		}else{
			setDefaults(request, response);
			super.forward(request, response, url);
		}
	}
	
	private void setDefaults(HttpServletRequest request,HttpServletResponse response ){

		// Get the process names
		Collection<String> processNames = ProcessManager.getInstance().getProcessNames();
		// Get the selected process name if any
		String selectedProcessName = request.getParameter("processName");
		// Get the selected process instance id if any
		String selectedProcessInstanceId = request.getParameter("processInstanceId");
		// Selected values are echoed back only when the request supplies them.
		if(selectedProcessInstanceId!=null && !selectedProcessInstanceId.equals("")){
			request.setAttribute("processInstanceId", selectedProcessInstanceId);
		}
		if(selectedProcessName!=null && !selectedProcessName.equals("")){
			request.setAttribute("processName", selectedProcessName);
		}
		
		if(processNames !=null && processNames.size()>0){
			request.setAttribute("processNames",processNames);
			// With no selection, the first process name is used to look up events, but it is not
			// stored as the processName attribute.
			if(selectedProcessName==null || selectedProcessName.equals("")){
				selectedProcessName=processNames.iterator().next();
			}
		}
		
		// Check if current state selected
		String currentState=request.getParameter("currentStateSelected");
		// If there are no process names and none was selected, eventNames is left unset.
		if(selectedProcessName != null && !selectedProcessName.equals("")){
			ProcessDefinition processDef;
			try {
				processDef = ProcessManager.getInstance().getProcessDefinition(selectedProcessName);
			} catch (Exception e) {
				// A lookup failure is logged and leaves eventNames unset; the caller's forward
				// still proceeds.
				logger.error("Error while fetching process", e);
				return;
			}
			if(processDef!=null){
				Set<String> events=null;
				// A currentStateSelected value narrows the list to the events defined for that
				// state; otherwise all defined events are listed.
				if(currentState!=null && !currentState.equals("")){
					events=processDef.getDefinedEvent(currentState);
				}else{
					events=processDef.getDefinedEvent();
				}
				request.setAttribute("eventNames", events);
			}
		}
	}
}
