/*
 * Diagnostic screens for stored event runtime records: search them, view one, delete a selection,
 * or replay a selection through the process engine. process dispatches on the "formAction"
 * parameter. search builds an HQL query with named parameters from the filter fields, while
 * delete, fetchDetail and resubmit work on object ids. Each page forwarded through the overridden
 * three-argument forward also gets process names and, for a chosen process, its state nodes and
 * event names. Replay runs on a background EventResubmitWorker kept in an instance field, and a
 * new one starts only when no earlier worker is alive.
 */
package com.bt.platform.web.tools.diagnostic.handlers;

import com.bt.platform.services.persistence.Query;
import com.bt.platform.services.persistence.QueryC;
import com.bt.platform.services.persistence.hibernate.HibernateDelegator;
import com.bt.platform.services.process.EventRuntime;
import com.bt.platform.services.process.config.ProcessDefinition;
import com.bt.platform.services.process.config.StateNodeDefinitionC;
import com.bt.platform.services.process.event.Event;
import com.bt.platform.services.process.impl.ProcessExecutionEngine;
import com.bt.platform.services.process.impl.ProcessManager;
import com.bt.platform.utils.utilities.StringUtils;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 *This class is responsible for the any event failed in Event Handling and reinitiate for the processing.
 *
 */
public class FailedEventHandler extends  AbstractDiagnosticHandler {
	
	private static final String FAILED_EVENT_FILTER_URI = "../docroot/jsp/platform/eventfilter.jsp";
	
	private static final String FAILED_EVENT_LIST_URI = "../docroot/jsp/platform/eventlist.jsp";
	
	private static final String FAILED_EVENT_DETAIL_URI = "../docroot/jsp/platform/eventdetails.jsp";
	
	private static HibernateDelegator persistenceService = new HibernateDelegator(true);
	
	/**
	 * Holds the last worker started, so resubmit can tell whether a replay is still running.
	 */
	private EventResubmitWorker resubmitWorker;

	@Override
	protected String getDefaultForwardURL() {
		return FAILED_EVENT_FILTER_URI;
	}

	@Override
	protected void handleGetRequest(HttpServletRequest request,
			HttpServletResponse response) throws ServletException, IOException {
		process(request,response);
	}

	@Override
	protected void handlePostRequest(HttpServletRequest request,
			HttpServletResponse response) throws ServletException, IOException {
		process(request,response);
	}
	
	private void process(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException
	{
		String formAction=request.getParameter("formAction");
		
		// No action shows the filter page. A non-empty value that matches none of the four actions
		// forwards nowhere.
		if(StringUtils.isEmpty(formAction))
		{
			forward(request,response,FAILED_EVENT_FILTER_URI);
		}
		else if("search".equals(formAction))
		{
			search(request,response);
		}
		else if("viewDetail".equals(formAction))
		{
			fetchDetail(request,response);
		}
		else if("delete".equals(formAction))
		{
			delete(request,response);
		}
		else if("resubmit".equals(formAction))
		{
			resubmit(request,response);
		}
	}
	
	/**
	 * This forward method setting the process name from the process manager to the event handler
	 */
	@Override
	protected void forward(HttpServletRequest request,HttpServletResponse response,String requestUri) {
		// Runs before every forward made through this method, so the filter, list and detail pages
		// all get the process dropdown data.
		Collection<String> processNames = ProcessManager.getInstance().getProcessNames();
		String selectedProcessName=request.getParameter("pname");
		
		if(processNames !=null && processNames.size()>0) {
			request.setAttribute("processNames", processNames);
		}
		
		// "pname" selects a process. If ProcessManager knows it, its state nodes and defined
		// events fill the dependent filters; an unknown name adds nothing.
		if(selectedProcessName!=null && !selectedProcessName.equals(""))
		{
			ProcessDefinition processDef=ProcessManager.getInstance().getProcessDefinition(selectedProcessName);
			
			if(processDef !=null){
				List<StateNodeDefinitionC> stateNodes = processDef.getStateNodeDefinitions();
				request.setAttribute("stateNodes", stateNodes);
				
				Set<String> events=processDef.getDefinedEvent();
				request.setAttribute("eventNames", events);
			}
		}
		super.forward(request,response,requestUri);
	}

	/**
	 * This search method fetches the failed events based on the parameters specified. 
	 * If a process name is specified then events will be searched within specified process
	 * otherwise all failed events will be fetched (subject to other parameter constraints).
	 * @param request
	 * @param response
	 */
	private void search(HttpServletRequest request,
			HttpServletResponse response) {
		
		String processName=request.getParameter("pname");
		String pId = request.getParameter("pId");
		String matchType=request.getParameter("pIdMatchType");
		String eventName=request.getParameter("eventName");
		String eventStatus = request.getParameter("eventStatus");
		String createdStartDate=request.getParameter("createdStartdate");
		String createdEndDate=request.getParameter("createdEnddate");
		
		// Each filter that is present adds one condition, with " and " in front once the clause is
		// non-empty. Its value is stored under a named parameter rather than written into the
		// query text.
		StringBuilder whereClause=new StringBuilder();
		Map<String,Object> params=new HashMap<String,Object>();
		
		if(!StringUtils.isEmpty(processName))
		{
			if(whereClause.length() > 0)
				whereClause.append(" and ");
			whereClause.append("eventruntime.processName = :pName");
			params.put("pName",processName);
		}
		if(!StringUtils.isEmpty(pId))
		{
			if(whereClause.length() > 0)
				whereClause.append(" and ");
			// pIdMatchType picks the comparison. "like" wraps the id as %id%, so "42" matches any
			// instance id containing 42. "in" splits the value with StringUtils.toStringArray into
			// a list. Any other value, or none, means exact equality.
			if(!"like".equals(matchType) && !"in".equals(matchType))
			{
				whereClause.append("eventruntime.processInstanceId = :pId");
				params.put("pId",pId);
			}else if("like".equals(matchType))
			{
				whereClause.append("eventruntime.processInstanceId like :pId");
				params.put("pId","%"+pId+"%");
			}else if("in".equals(matchType))
			{
				whereClause.append("eventruntime.processInstanceId in (:pId)");
				params.put("pId",Arrays.asList(StringUtils.toStringArray(pId)));
			}
				
		}
		
		if(!StringUtils.isEmpty(eventName))
		{
			if(whereClause.length() > 0)
				whereClause.append(" and ");
	        
			whereClause.append("eventruntime.eventName = :eventName");
			params.put("eventName",eventName);
		}
		
		if(!StringUtils.isEmpty(eventStatus))
		{
            if(whereClause.length() > 0)
                whereClause.append(" and ");
            
            whereClause.append("eventruntime.workflowState.status = :eventStatus");
            params.put("eventStatus",eventStatus);
        }
		
		if(!StringUtils.isEmpty(createdStartDate))
		{
			if(whereClause.length() > 0)
				whereClause.append(" and ");
			
			// Dates must be day-month-year followed by 24-hour time, with seconds. A parse failure
			// throws a RuntimeException before the try block below, so it is not passed to
			// error().
			SimpleDateFormat dFormat=new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
			Calendar sDate=Calendar.getInstance();
			try {
				sDate.setTime(dFormat.parse(createdStartDate));
			} catch (ParseException e) {
				logger.warn("Date not formatted properly", e);
				throw new RuntimeException("Invalid date specified:"+createdStartDate);
			}
			// The end defaults to the current time when no end date is given. An end date without
			// a start date adds no condition.
			Calendar eDate=Calendar.getInstance();
			
			if(!StringUtils.isEmpty(createdEndDate))
			{
				try {
					eDate.setTime(dFormat.parse(createdEndDate));
				} catch (ParseException e) {
					logger.warn("Date not formatted properly", e);
					throw new RuntimeException("Invalid date specified:"+createdEndDate);
				}
			}
			whereClause.append("eventruntime.creationTimestamp between :sDate and :eDate");
			params.put("sDate",sDate);
			params.put("eDate",eDate);
			
		}
		
		// The newest events come first.
		String sortExpr = " order by eventruntime.creationTimestamp desc";
		

		StringBuilder queryStr=new StringBuilder();
		queryStr.append("select eventruntime.objectId," +
				"eventruntime.eventName," +
				"eventruntime.eventType," +
				"eventruntime.channel," +
				"eventruntime.processName," +
				"eventruntime.processInstanceId," +
				"eventruntime.workflowState.status," +
				"eventruntime.creationTimestamp " +
				"from com.bt.platform.services.process.impl.EventRuntimeC eventruntime ");
		// Example: pname "P" with pId "42" and match type "like" gives "... where
		// eventruntime.processName = :pName and eventruntime.processInstanceId like :pId order by
		// eventruntime.creationTimestamp desc". Each result row holds the eight selected columns
		// in order.
		if(whereClause.length() > 0)
			queryStr.append("where ").append(whereClause.toString()).append(sortExpr);
		else
		    queryStr.append(sortExpr);
		Query query=new QueryC(queryStr.toString(),params);
		
		try {
			List results = persistenceService.fetch(query);
			request.setAttribute("events", results);
			forward(request,response,FAILED_EVENT_LIST_URI);
		} catch (Exception e) {
		    error(request,response,"Failed to search:"+e.getMessage(),e);
		}
	}

	/**
	 * Fetches the failed event details for display in event detail  screen.
	 * @param request
	 * @param response
	 */
	private void fetchDetail(HttpServletRequest request, HttpServletResponse response) {
		
		String eventId=request.getParameter("eventId");
		try {
	        // The id is parsed inside the try, so a missing or non-numeric eventId ends on the
	        // error page.
	        Query query = new QueryC("from com.bt.platform.services.process.impl.EventRuntimeC eventruntime where eventruntime.objectId=:objectId",
	                "objectId",Long.parseLong(eventId));
	        List<EventRuntime> results = persistenceService.fetch(query);
	        // The detail attribute is set only when exactly one record matches; otherwise the
	        // detail page is shown without it.
	        EventRuntime eventDetail=results!=null && results.size()==1?results.get(0):null;
			if(eventDetail !=null) {
				request.setAttribute("eventDetail", eventDetail);
			}
			forward(request,response,FAILED_EVENT_DETAIL_URI);
		} catch (Exception e) {
		    error(request,response,"Failed to fetch details:"+eventId,e);
		}
	}

	/**
	 * Deletes the failed events corresponding to specified list of ID's
	 * @param request
	 * @param response
	 */
	private void delete(HttpServletRequest request, HttpServletResponse response) {
		
		String[] eventIds=request.getParameterValues("selectedEventIds");
		if(eventIds!=null && eventIds.length>0) {
			List<Long> objectIds=new ArrayList<Long>();
			for(int i=0;i<eventIds.length;i++) {
				objectIds.add(Long.parseLong(eventIds[i]));
			}
			try
			{
				// One bulk HQL delete removes every listed id. After it succeeds, the filter page
				// is shown again.
				Query query = new QueryC("delete from com.bt.platform.services.process.impl.EventRuntimeC where objectId in (:objectIds)");
				query.addQueryParameter("objectIds", objectIds);
				persistenceService.executeUpdate(query);
				logger.info("Events deleted successfully:"+objectIds);
			}catch (Exception e) {
			    error(request,response,"Failed to delete events:"+objectIds,e);
			    return;
			}
		}
		else
		{
			logger.warn("No event id(s) specified");
		}
		forward(request, response, FAILED_EVENT_FILTER_URI);
	}

	/**
	 * This method resubmits the failed events corresponding to specified id's. If any of the events fail
	 * to process then other events corresponding to the process instance of the current event will not be 
	 * resubmitted. If for each event retrieved, another event in the current list corresponding to the 
	 * same process instance has failed then that event will be skipped.
	 * @param request
	 * @param response
	 */
	private void resubmit(HttpServletRequest request, HttpServletResponse response) {
		
		// Only one replay runs at a time per handler instance. A request that arrives while the
		// worker is alive is logged and ignored, and the filter page is shown.
		if(resubmitWorker!=null && resubmitWorker.isAlive()) {
			logger.info("Resubmission of events already in progress");
		}
		else{
			String[] eventIds=request.getParameterValues("selectedEventIds");
			if(eventIds!=null && eventIds.length>0) {
				List<Long> objectIds=new ArrayList<Long>();
				for(int i=0;i<eventIds.length;i++) {
					objectIds.add(Long.parseLong(eventIds[i]));
				}
				try
				{
					// Ascending creation order makes the worker replay the older events of a
					// process instance before the newer ones.
					Query query = new QueryC("from com.bt.platform.services.process.impl.EventRuntimeC eventruntime where eventruntime.objectId in (:objectIds) order by eventruntime.creationTimestamp asc");
					query.addQueryParameter("objectIds", objectIds);
					List<EventRuntime> results=persistenceService.fetch(query);
					if(results!=null) {
						// The worker runs on its own thread, so the success log and the forward
						// below happen before any event is replayed. Failures during replay are
						// only logged.
						resubmitWorker=new EventResubmitWorker(results);
						resubmitWorker.start();
					}
					logger.info("Events resubmitted successfully:"+objectIds);
				}catch (Exception e) {
				    error(request,response,"Failed to get events:"+objectIds,e);
				    return;
				}
			}
			else
			{
				logger.warn("No event id(s) specified");
			}
		}
		forward(request, response, FAILED_EVENT_FILTER_URI);
	}
	
	private boolean	executeRule(Event event) {
		return true;
	}
	
	/**
	 * This worker thread loops through the collection of EventRuntime objects and resends the 
	 * events to the process engine. If the processing of one of the event fails for a particular
	 * process instance then all other events corresponding to the same process instance will be
	 * skipped.
	 *
	 */
	class EventResubmitWorker extends Thread {
		
		private List<EventRuntime> eventRuntimes;
		
		EventResubmitWorker(List<EventRuntime> eventRuntimes) {
			super("EventResubmitWorker");
			this.eventRuntimes = eventRuntimes;
		}
		
		@Override
		public void run() {
			
			Set<String> failedProcessInstanceIds=new HashSet<String>();
			// Each event runs synchronously, with async turned off, so its outcome is known before
			// later events of the same instance are reached. For example, with A1, B1, A2 in that
			// order and A1 failing, B1 still runs and A2 is skipped.
			for(int i=0; i<eventRuntimes.size(); i++) {
				EventRuntime eventRuntime = eventRuntimes.get(i);
				if(!failedProcessInstanceIds.contains(eventRuntime.getProcessInstanceId())) {
					Event event = eventRuntime.toEvent();
				    event.setAsync(false);
					try {
					    ProcessExecutionEngine.getInstance().run(event);
					}
					catch(Exception e) {
					    logger.error("Failed to resubmit event:"+eventRuntime.getObjectId(), e);
						failedProcessInstanceIds.add(event.getProcessInstanceId());
					}
				}
				else {
				    logger.error("Skipping resubmit of event:"+eventRuntime.getObjectId() + " for process:" + eventRuntime.getProcessInstanceId());
				}
			}
			// Clearing the list lets the fetched records be collected, while resubmitWorker still
			// refers to the finished thread.
			eventRuntimes=null;
		}
		
	}

}
