/*
 * Runs a diagnostic web console for workflow process instances. A GET request is routed by which
 * parameter it carries: a per-state summary, suspend or resume of one instance, suspend, resume or
 * shutdown of the whole execution engine, one process's detail page, or a filtered process
 * listing. Every read goes through one shared static HibernateDelegator, using native SQL for
 * state counts and HQL built from the filter parameters for listings. Results become request
 * attributes for a JSP, reached through the overridden forward that also fills the filter form, or
 * are written back as hand-built XML text.
 */
package com.bt.platform.web.tools.diagnostic.handlers;

import com.bt.platform.domain.workflow.WorkflowStateC;
import com.bt.platform.services.exceptions.FinderException;
import com.bt.platform.services.persistence.Query;
import com.bt.platform.services.persistence.QueryC;
import com.bt.platform.services.persistence.SQLQueryC;
import com.bt.platform.services.persistence.hibernate.HibernateDelegator;
import com.bt.platform.services.process.EventRuntime;
import com.bt.platform.services.process.MilestoneRuntime;
import com.bt.platform.services.process.ModelEntry;
import com.bt.platform.services.process.ProcessRuntime;
import com.bt.platform.services.process.StateTransitionRuntime;
import com.bt.platform.services.process.config.ProcessDefinition;
import com.bt.platform.services.process.config.StateNodeDefinitionC;
import com.bt.platform.services.process.impl.EventRuntimeC;
import com.bt.platform.services.process.impl.MilestoneRuntimeC;
import com.bt.platform.services.process.impl.ProcessExecutionEngine;
import com.bt.platform.services.process.impl.ProcessManager;
import com.bt.platform.services.process.impl.StateTransitionRuntimeC;
import com.bt.platform.utils.collections.CountingHashSet;
import com.bt.platform.utils.logger.Logger;
import com.bt.platform.utils.utilities.StringUtils;

import java.io.IOException;
import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * <code>ProcessConsoleHandler</code> is the servlet handler for process related
 * view/management.
 */
public class ProcessConsoleHandler extends AbstractDiagnosticHandler {

	/**
	 * One logger is shared by every instance, and getLogger hands it to the base class.
	 */
	private static Logger logger = Logger.getLogger(ProcessConsoleHandler.class);

	/**
	 * Shown when a GET carries none of the routing parameters and no processFilters parameter.
	 */
	private static String FILTERS_URL = "../docroot/jsp/platform/processFilter.jsp";

	private static String SUMMARY_URL = "../docroot/jsp/platform/processSummary.jsp";

	/**
	 * Target for filtered listings and also the base class's default forward URL.
	 */
	private static final String PROCESS_VIEWER_URL = "../docroot/jsp/platform/processViewer.jsp";

	/**
	 * The engine action is matched against these names ignoring case. The per-process action is
	 * matched with a case-sensitive startsWith, so "suspendAll" counts as suspend but "Suspend"
	 * does not.
	 */
	public static final String SUSPEND = "suspend";

	public static final String RESUME = "resume";

	public static final String SHUTDOWN = "shutdown";

	private static final String PROCESS_DETAILS_URL = "../docroot/jsp/platform/processDetails.jsp";

	/**
	 * One static delegator serves every request and every handler instance, including the static
	 * main.
	 */
	private static HibernateDelegator persistenceService = new HibernateDelegator(true);

	/**
	 * Counts processes per pair of current to-state and process name by joining each process to
	 * its current transition. Rows are [state, process name, count], and the count is read as a
	 * BigDecimal. Processes with no current transition drop out of the join and are counted by the
	 * next query.
	 */
	private static final String STATE_SUMMARY_QUERY = "select TOSTATE,PROCESS.PROCESSNAME,count(STATEID) "
													  + "from PROCESS_STATE_TRANSITION,PROCESS "
													  + "where PROCESS.CURRENTTRANSITION=PROCESS_STATE_TRANSITION.TRANSITIONID "
													  + "group by (TOSTATE,PROCESS.PROCESSNAME)";

	/**
	 * Processes whose CURRENTTRANSITION is null are reported under the state name "Start", one row
	 * of [process name, count] per process name.
	 */
	private static final String START_STATE_SUMMARY_QUERY = "select PROCESSNAME, count(PROCESSID) "
															+ "from PROCESS where CURRENTTRANSITION is null group by PROCESSNAME";

	/**
	 * Selects processes whose current transition loops back to the state it came from.
	 * getSelfTransitions reads column 0 as the state name and column 1 as the numeric state id.
	 */
	private static final String FETCH_SELF_TRANS_ID_QUERY = "select transition.tostate, transition.tostate "
															+ "from PROCESS_STATE_TRANSITION transition,PROCESS process "
															+ "where process.currenttransition=transition.transitionid "
															+ "and transition.tostate=transition.fromstate";

	/**
	 * The same named parameter binds both the from-state and the to-state. Ordering by event id
	 * keeps each joined event-name sequence in a fixed order, so equal histories produce equal
	 * strings.
	 */
	private static final String SELF_TRANSITION_EVENT_LIST_QUERY = "select event.name from PROCESS_EVENT event,PROCESS_STATE_TRANSITION transition "
																   + "where transition.tostate=:toStateId and transition.fromstate=:toStateId "
																   + "and transition.event=event.eventid order by(event.eventid)";

	@Override
	protected void handleGetRequest(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException
	{
		// Resets the inherited error flag before routing, so a value left over from an earlier
		// request cannot suppress the filter form or listing below.
		isError = false;
		String processexecengineaction = request.getParameter("processexecengineaction");
		String processaction = request.getParameter("processaction");
		String pid = request.getParameter("detailsfor");
		String showsummary = request.getParameter("showsummary");

		// Only the first non-blank parameter in this order is acted on: showsummary,
		// processaction, processexecengineaction, then detailsfor. A value made only of whitespace
		// counts as absent.
		if ((showsummary != null) && !showsummary.trim().equals(""))
		{
			displaySummary(request, response);
			return;
		}
		else if ((processaction != null) && !processaction.trim().equals(""))
		{
			resumeOrSuspendProcess(request, response, processaction);
			return;
		}
		else if ((processexecengineaction != null) && !processexecengineaction.trim().equals(""))
		{
			resumeOrSuspendProcessEngine(request, response, processexecengineaction);
			return;
		}
		else if ((pid != null) && !pid.trim().equals(""))
		{
			displayProcessDetails(request, response, pid);
			return;
		}

		if (!isError)
		{
			// Only the presence of processFilters matters here, not its value. Even an empty value
			// leads to the listing rather than the form.
			if (request.getParameter("processFilters") == null)
			{
				forward(request, response, FILTERS_URL);
				return;
			}
			else
			{
				displayFilteredProcesses(request, response);
			}
		}
	}

	private void displayFilteredProcesses(HttpServletRequest request, HttpServletResponse response)
	{
		Map<String, Object> detailmap;

		try
		{
			detailmap = processFilterRequest(request, response);
		}
		catch (FinderException e)
		{
			// A failed query leads to the error page, and nothing is forwarded or written after
			// it.
			error(request, response, "Error while processing filter request", e);
			return;
		}

		// A non-blank asxml returns the listing as XML text instead of a JSP page. A non-blank
		// incldetails adds per-process transition details, which runs several more queries for
		// each listed process.
		if ((request.getParameter("asxml") != null) && !"".equals(request.getParameter("asxml").trim()))
		{
			String xmlResponse = "";

			if ((request.getParameter("incldetails") != null) && !"".equals(request.getParameter("incldetails").trim()))
			{
				xmlResponse = getBasicDetailsAsXML(detailmap, true);
			}
			else
			{
				xmlResponse = getBasicDetailsAsXML(detailmap, false);
			}

			sendTextResponse(response, xmlResponse);
		}
		else
		{
			// Copies the "processes", "lastTransition" and "milestones" maps into request
			// attributes of the same names for the viewer page.
			for (String key : detailmap.keySet())
			{
				request.setAttribute(key, detailmap.get(key));
			}

			forward(request, response, PROCESS_VIEWER_URL);
		}
	}

	private void displayProcessDetails(HttpServletRequest request, HttpServletResponse response, String pid)
	{
		try {
			Map<String, Object> detailmap = processDetailRequest(pid);

			// A null map means no stored process runtime has this instance id.
			if (detailmap == null)
			{
				error(request, response, "No stored process " + pid, null);
				return;
			}

			// Exposes modelEntryData, modelEntryColNames, runtime, events, transitions and
			// childProcesses to the details page.
			for (String key : detailmap.keySet())
			{
				request.setAttribute(key, detailmap.get(key));
			}

			forward(request, response, PROCESS_DETAILS_URL);
		} catch (FinderException e) {
			error(request, response, "Internal error.", e);
		}
	}

	private void resumeOrSuspendProcessEngine(HttpServletRequest request, HttpServletResponse response, String processexecengineaction)
	{
		boolean isSuccess = true;
		// "-" is the message reported when the action succeeds.
		String message = "-";
		try
		{
			// An unrecognised action does not throw. It produces a failure response carrying a
			// fixed message.
			if (processexecengineaction.equalsIgnoreCase(SUSPEND))
			{
				ProcessExecutionEngine.getInstance().suspend();
			}
			else if (processexecengineaction.equalsIgnoreCase(RESUME))
			{
				ProcessExecutionEngine.getInstance().resume();
			}
			else if (processexecengineaction.equalsIgnoreCase(SHUTDOWN))
			{
				ProcessExecutionEngine.getInstance().shutdown();
			}
			else
			{
				// Illegal state
				isSuccess = false;
				message = "Unsupported action for Process execution engine";
			}
		}
		catch (Throwable th)
		{
			// Throwable is caught so that even an Error from the engine is logged and turned into
			// a failure XML answer instead of escaping the handler.
			isSuccess = false;
			message = "Exception while trying to change process engine state, consult logs.";
			logger.error("Exception while trying to change process engine state", th);
		}

		// Engine-wide actions have no process, so empty strings fill the name and instance-id
		// elements.
		String responseXml = generateXML("", "", processexecengineaction, isSuccess, message);
		sendTextResponse(response, responseXml);
	}

	private void resumeOrSuspendProcess(HttpServletRequest request, HttpServletResponse response, String processaction)
	{
		boolean isSuccess = true;
		String message = "-";

		// Either parameter may be null. Both are passed to the engine unchanged and echoed in the
		// reply, where escapeXml writes a null as the text "null".
		String processName = request.getParameter("processName");
		String processInstanceId = request.getParameter("processInstanceId");

		try
		{
			if (processaction.startsWith(SUSPEND))
			{
				ProcessExecutionEngine.getInstance().suspend(processName, processInstanceId);
			}
			else if (processaction.startsWith(RESUME))
			{
				// state change to resume
				ProcessExecutionEngine.getInstance().resume(processName, processInstanceId);
			}
			else
			{
				// Illegal state
				isSuccess = false;
				message = "Unknown command";
			}

		}
		catch (Throwable th)
		{
			isSuccess = false;
			message = "Exception while trying to change process state, consult logs.";
			logger.error("Exception while trying to change process state", th);
		}

		// The reply always echoes the raw action string, so the caller can match it to its own
		// request.
		String responseXml = generateXML(processName, processInstanceId, processaction, isSuccess, message);
		sendTextResponse(response, responseXml);
	}

	private void displaySummary(HttpServletRequest request, HttpServletResponse response)
	{
		try
		{
			Map<String, String> stateSummary = getStateSummary();
			request.setAttribute("stateSummary", stateSummary);
		}
		catch (FinderException e)
		{
			// A failed summary is only logged. The page is still forwarded, just without a
			// stateSummary attribute.
			logger.warn("Error while fetching summary. Ignoring", e);
		}

		forward(request, response, SUMMARY_URL);
	}

	/**
	 * Maps "state(process)" keys to count strings. For example, the row ["Approved", "Order", 5]
	 * becomes "Approved(Order)" → "5", and a start-state row ["Order", 2] becomes "Start(Order)" →
	 * "2". The count columns must arrive as BigDecimal, or the casts throw ClassCastException.
	 */
	private Map<String, String> getStateSummary() throws FinderException
	{
		Query statecountquery = new SQLQueryC(STATE_SUMMARY_QUERY, new HashMap(1));
		Query startStateQuery = new SQLQueryC(START_STATE_SUMMARY_QUERY, new HashMap(1));

		List<Object[]> results = persistenceService.fetch(statecountquery);

		Map<String, String> stateSummary = new HashMap<String, String>(4);

		for (Object[] objArr : results)
		{
			StringBuilder sb = new StringBuilder();
			sb.append(String.valueOf(objArr[0]));
			sb.append("(");
			sb.append(String.valueOf(objArr[1]));
			sb.append(")");

			long stateCount = ((BigDecimal) objArr[2]).longValue();
			stateSummary.put(sb.toString(), String.valueOf(stateCount));
		}

		List<Object[]> processcountresult = persistenceService.fetch(startStateQuery);

		// A null or empty start-state result leaves only the per-state entries.
		if ((processcountresult != null) && !processcountresult.isEmpty())
		{
			for (Object[] objArr : processcountresult)
			{
				StringBuilder sb = new StringBuilder();
				sb.append("Start");
				sb.append("(");
				sb.append(String.valueOf(objArr[0]));
				sb.append(")");
				long stateCount = ((BigDecimal) objArr[1]).longValue();
				stateSummary.put(sb.toString(), String.valueOf(stateCount));
			}
		}

		return stateSummary;
	}

	/**
	 * Describes processes whose current transition is a self transition, grouped by state and by
	 * the sequence of events that looped on that state. Each distinct sequence yields one line.
	 * For example, three processes in Review whose loop events were "retry" give "3 Process(es)
	 * self transitioned to state Review following event sequence retry;".
	 */
	private Set<String> getSelfTransitions()
	{
		// Maps each state name to a CountingHashSet of event-sequence strings. getCount later
		// gives how many processes produced each sequence.
		Map<String, CountingHashSet<String>> stateEvtSeq = new HashMap<String, CountingHashSet<String>>(4);
		Set<String> selTrans = new HashSet<String>();

		try
		{
			Query selfTransListQuery = new SQLQueryC(FETCH_SELF_TRANS_ID_QUERY, new HashMap(1));

			List<Object[]> selfTransList = persistenceService.fetch(selfTransListQuery);

			// One query object is reused for every row, and its parameters are replaced before
			// each fetch.
			Query selfTransEventListQuery = new SQLQueryC(SELF_TRANSITION_EVENT_LIST_QUERY);

			for (Object[] selfTransRes : selfTransList)
			{
				StringBuilder sb = new StringBuilder();
				String stateName = (String) selfTransRes[0];
				long toStateId = ((BigDecimal) selfTransRes[1]).longValue();

				Map<String, Object> evlistParams = new HashMap<String, Object>(2);
				evlistParams.put("toStateId", toStateId);

				selfTransEventListQuery.setQueryParameters(evlistParams);

				List<String> eventList = persistenceService.fetch(selfTransEventListQuery);

				// Event names are joined with a trailing semicolon each, for example
				// "submit;retry;". No events gives an empty sequence string.
				for (String evntName : eventList)
				{
					sb.append(evntName);
					sb.append(";");
				}

				CountingHashSet<String> eventSeqCount = stateEvtSeq.get(stateName);

				if (eventSeqCount == null)
				{
					eventSeqCount = new CountingHashSet<String>();
					stateEvtSeq.put(stateName, eventSeqCount);
				}

				eventSeqCount.add(sb.toString());
			}
		}
		catch (FinderException fe)
		{
			logger.error("Error while fetching self transition details", fe);
			// On failure the caller gets a set holding only an error line, never partial results.
			selTrans.clear();
			selTrans.add("Error while fetching self transition details");

			return selTrans;
		}

		for (String stateName : stateEvtSeq.keySet())
		{
			CountingHashSet<String> counts = stateEvtSeq.get(stateName);

			for (String evntSeq : counts)
			{
				StringBuilder sb1 = new StringBuilder();
				int cnt = counts.getCount(evntSeq);
				sb1.append(cnt);
				sb1.append(" Process(es) self transitioned to state ");
				sb1.append(stateName);
				sb1.append(" following event sequence ");
				sb1.append(evntSeq);

				selTrans.add(sb1.toString());
			}
		}

		return selTrans;
	}

	private void sendTextResponse(HttpServletResponse response, String responseText)
	{
		// Every text reply is labelled text/xml and marked no-cache, so repeated polls reach the
		// server instead of a cached answer.
		response.setContentType("text/xml");
		response.setHeader("Cache-Control", "no-cache");

		try
		{
			response.getWriter().write(responseText);
		}
		catch (IOException e)
		{
			// A failed write is only logged. The client may then receive an empty or partial body.
			logger.error("Could not send response", e);
		}
	}

	/**
	 * Builds a single ProcessActionResponse element with Action, IsSuccess, ProcessInstanceId,
	 * ProcessName and Message children in that order. Text values pass through escapeXml, and the
	 * boolean is written as "true" or "false".
	 */
	private String generateXML(String processName, String processInstanceId, String processaction, boolean isSuccess, String message)
	{
		StringBuilder sb = new StringBuilder();
		sb.append("<ProcessActionResponse>");
		sb.append("<Action>");
		sb.append(escapeXml(processaction));
		sb.append("</Action>");
		sb.append("<IsSuccess>");
		sb.append(isSuccess);
		sb.append("</IsSuccess>");
		sb.append("<ProcessInstanceId>");
		sb.append(escapeXml(processInstanceId));
		sb.append("</ProcessInstanceId>");
		sb.append("<ProcessName>");
		sb.append(escapeXml(processName));
		sb.append("</ProcessName>");
		sb.append("<Message>");
		sb.append(escapeXml(message));
		sb.append("</Message>");
		sb.append("</ProcessActionResponse>");

		return sb.toString();
	}

	/**
	 * Replaces the five predefined XML entity characters, so a<b&"c" becomes
	 * a&lt;b&amp;&quot;c&quot;. Null becomes the text "null".
	 */
	private static String escapeXml(String value)
	{
		String text = String.valueOf(value);
		StringBuilder escaped = new StringBuilder(text.length());

		for (int i = 0; i < text.length(); i++)
		{
			char c = text.charAt(i);

			switch (c)
			{
				case '<':
					escaped.append("&lt;");
					break;
				case '>':
					escaped.append("&gt;");
					break;
				case '&':
					escaped.append("&amp;");
					break;
				case '"':
					escaped.append("&quot;");
					break;
				case '\'':
					escaped.append("&apos;");
					break;
				default:
					escaped.append(c);
			}
		}

		return escaped.toString();
	}

	/**
	 * Builds a Processes document. A Summary element holds one StateSummary per state and process
	 * pair plus "Start" rows, and one Process element follows for each listed instance. A failed
	 * summary query is logged and leaves Summary partly filled or empty, but the process part is
	 * still written.
	 */
	@SuppressWarnings("unchecked")
	private String getBasicDetailsAsXML(Map<String, Object> detailmap, boolean inclDetails)
	{
		StringBuilder builder = new StringBuilder();

		Query query = new SQLQueryC(STATE_SUMMARY_QUERY, new HashMap());

		builder.append("<Processes>");
		builder.append("<Summary>");

		try
		{
			List results = persistenceService.fetch(query);

			for (Object obj : results)
			{
				// Only three-column rows are accepted. Any other row is logged and skipped.
				if ((obj instanceof Object[]) && (((Object[]) obj).length == 3))
				{
					Object[] objArr = (Object[]) obj;

					builder.append("<StateSummary>");
					builder.append("<StateName>");
					builder.append(String.valueOf(objArr[0]));
					builder.append("</StateName>");
					builder.append("<ProcessName>");
					builder.append(String.valueOf(objArr[1]));
					builder.append("</ProcessName>");
					builder.append("<ProcessCount>");
					builder.append(String.valueOf(objArr[2]));
					builder.append("</ProcessCount>");
					builder.append("</StateSummary>");
				}
				else
				{
					logger.error("Incorrect summary received " + obj.toString());
				}
			}

			Query startStateQuery = new SQLQueryC(START_STATE_SUMMARY_QUERY, new HashMap(1));

			List<Object[]> processcountresult = persistenceService.fetch(startStateQuery);

			if ((processcountresult != null) && !processcountresult.isEmpty())
			{
				for (Object[] objArr : processcountresult)
				{
					builder.append("<StateSummary>");
					builder.append("<StateName>");
					builder.append("Start");
					builder.append("</StateName>");
					builder.append("<ProcessName>");
					builder.append(String.valueOf(objArr[0]));
					builder.append("</ProcessName>");
					builder.append("<ProcessCount>");
					builder.append(String.valueOf(objArr[1]));
					builder.append("</ProcessCount>");
					builder.append("</StateSummary>");
				}
			}
		}
		catch (FinderException e1)
		{
			logger.error("Unable to fetch summary", e1);
		}

		builder.append("</Summary>");

		// With a null or empty map only the summary is produced, which is what main relies on.
		if ((detailmap != null) && !detailmap.isEmpty())
		{
			// Expects the three maps built by processFilterRequest. The processes map is a
			// LinkedHashMap, so the Process elements follow the query's newest-first order.
			Map<String, String> processes = (Map<String, String>) detailmap.get("processes");
			Map<String, StateTransitionRuntimeC> lastTransitionMap = (Map<String, StateTransitionRuntimeC>) detailmap.get("lastTransition");
			Map<String, MilestoneRuntimeC> processMilestones = (Map<String, MilestoneRuntimeC>) detailmap.get("milestones");

			// Uses the same day-month-year pattern that the filter parameters are parsed with.
			SimpleDateFormat dFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");

			for (String pID : processes.keySet())
			{
				builder.append("<Process>");
				builder.append("<ProcessInstanceId>");
				builder.append(pID);
				builder.append("</ProcessInstanceId>");

				// Last transition information
				StateTransitionRuntimeC lastTrans = lastTransitionMap.get(pID);

				// The last transition is null when the listing row had no last event name, so the
				// element is omitted.
				if (lastTrans != null)
				{
					builder.append("<LastTransition>");
					builder.append("<From>");
					builder.append(lastTrans.getFromState());
					builder.append("</From>");
					builder.append("<To>");
					builder.append(lastTrans.getToState());
					builder.append("</To>");

					if (lastTrans.getEvent() != null)
					{
						builder.append("<Status>");
						builder.append(lastTrans.getEvent().getWorkflowState().getStatus());
						builder.append("</Status>");
					}

					builder.append("</LastTransition>");
				}

				// Process milestone information
				MilestoneRuntimeC milestone = processMilestones.get(pID);

				if (milestone != null)
				{
					builder.append("<MileStone>");
					builder.append("<StartDate>");

					// A missing start or end date still writes the element, just empty.
					if (milestone.getStartDate() != null)
					{
						builder.append(dFormat.format(milestone.getStartDate().getTime()));
					}

					builder.append("</StartDate>");
					builder.append("<EndDate>");

					if (milestone.getEndDate() != null)
					{
						builder.append(dFormat.format(milestone.getEndDate().getTime()));
					}

					builder.append("</EndDate>");
					builder.append("</MileStone>");
				}

				// Details need one processDetailRequest per process, which issues several queries
				// each time, so lists with incldetails are much slower.
				if (inclDetails)
				{
					try
					{
						Map<String, Object> details = processDetailRequest(pID);
						List<EventRuntime> events = (List<EventRuntime>) details.get("events");
						ProcessRuntime runtime = (ProcessRuntime) details.get("runtime");

						if (runtime != null)
						{
							builder.append("<IsAlive>");
							builder.append(runtime.isAlive() ? "Yes" : "No");
							builder.append("</IsAlive>");

							// State Transition information
							Set<StateTransitionRuntime> transitions = runtime.getStateTransitions();

							if (transitions != null)
							{
								builder.append("<StateTransitions>");

								for (StateTransitionRuntime trans : transitions)
								{
									MilestoneRuntime transMilestone = trans.getMilestone();

									builder.append("<StateTransition>");
									builder.append("<From>");
									builder.append(trans.getFromState());
									builder.append("</From>");
									builder.append("<To>");
									builder.append(trans.getToState());
									builder.append("</To>");

									if (trans.getEvent() != null)
									{
										builder.append("<Status>");
										builder.append(trans.getEvent().getWorkflowState().getStatus());
										builder.append("</Status>");
									}

									EventRuntime eventR = trans.getEvent();

									if (eventR != null)
									{
										builder.append("<Event>");
										builder.append("<EventId>");
										builder.append(eventR.getObjectId());
										builder.append("</EventId>");
										builder.append("<EventName>");
										builder.append(eventR.getEventName());
										builder.append("</EventName>");
										builder.append("</Event>");
									}

									if (transMilestone != null)
									{
										builder.append("<MileStone>");
										builder.append("<StartDate>");
										builder.append(dFormat.format(transMilestone.getStartDate().getTime()));
										builder.append("</StartDate>");
										builder.append("<EndDate>");
										builder.append(dFormat.format(transMilestone.getEndDate().getTime()));
										builder.append("</EndDate>");
										builder.append("</MileStone>");
									}

									builder.append("</StateTransition>");
								}

								builder.append("</StateTransitions>");
							}
						}
					}
					catch (FinderException e)
					{
						// A lookup failure for one process is logged, and that process is closed
						// without details while the loop continues with the rest.
						logger.warn("Ignored hibernate exception", e);;
					}
				}

				builder.append("</Process>");
			}
		}

		builder.append("</Processes>");

		return builder.toString();
	}

	/**
	 * Builds an HQL where-clause from the filter parameters. Each non-empty parameter adds one
	 * condition joined by " and ", and each named parameter is recorded in params for binding. The
	 * query returns the three maps consumed by the viewer page and by getBasicDetailsAsXML.
	 */
	private Map<String, Object> processFilterRequest(HttpServletRequest request, HttpServletResponse response) throws FinderException
	{
		String processName = request.getParameter("pname");
		String pId = request.getParameter("pId");
		String matchType = request.getParameter("pIdMatchType");
		String currunning = request.getParameter("curalive");
		String runningsince = request.getParameter("runningsince");
		String procstate = request.getParameter("procstate");
		String instatesince = request.getParameter("instatesince");
		String lastEvent = request.getParameter("lastevent");
		String createdStartDate = request.getParameter("createdStartdate");
		String createdEndDate = request.getParameter("createdEnddate");
		String andoror = " and ";

		StringBuilder whereClause = new StringBuilder();
		Map<String, Object> params = new HashMap<String, Object>();

		if (!StringUtils.isEmpty(processName))
		{
			// The length check adds a separator only between conditions, never before the first
			// one.
			if (whereClause.length() > 0)
			{
				whereClause.append(andoror);
			}

			whereClause.append("processruntime.processName = :pName");
			params.put("pName", processName);
		}

		if (!StringUtils.isEmpty(pId))
		{
			if (whereClause.length() > 0)
			{
				whereClause.append(andoror);
			}

			// Guard against NULL: a match type other than like or in compares for equality
			if (!"like".equals(matchType) && !"in".equals(matchType))
			{
				whereClause.append("processruntime.processInstanceId = :pId");
				params.put("pId", pId);
			}
			else if ("like".equals(matchType))
			{
				// Wraps the id in wildcards for a substring match, so "123" matches any instance
				// id containing 123.
				whereClause.append("processruntime.processInstanceId like :pId");
				params.put("pId", "%" + pId + "%");
			}
			else if ("in".equals(matchType))
			{
				whereClause.append("processruntime.processInstanceId in (:pId)");
				// The id text is split into a string array by StringUtils.toStringArray and bound
				// as a list for the in clause.
				params.put("pId", Arrays.asList(StringUtils.toStringArray(pId)));
			}
		}

		// The created-date range applies only when a start date is given. Without an end date, the
		// end is the current time.
		if (!StringUtils.isEmpty(createdStartDate))
		{
			SimpleDateFormat dFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
			Calendar sDate = Calendar.getInstance();

			try
			{
				sDate.setTime(dFormat.parse(createdStartDate));
			}
			catch (ParseException e)
			{
				logger.warn("Date not formatted properly", e);
				// An unchecked exception is thrown here, not FinderException, so it is not caught
				// by displayFilteredProcesses.
				throw new RuntimeException("Invalid date specified:" + createdStartDate);
			}

			Calendar eDate = Calendar.getInstance();

			if (!StringUtils.isEmpty(createdEndDate))
			{
				try
				{
					eDate.setTime(dFormat.parse(createdEndDate));
				}
				catch (ParseException e)
				{
					logger.warn("Date not formatted properly", e);
					throw new RuntimeException("Invalid date specified:" + createdEndDate);
				}
			}

			if (whereClause.length() > 0)
			{
				whereClause.append(andoror);
			}

			whereClause.append(" processruntime.milestone.startDate between :sDate and :eDate");
			params.put("sDate", sDate);
			params.put("eDate", eDate);
		}

		// "No" limits the list to non-alive processes, status "0". With runningsince it further
		// requires the end date to fall in a window that ends at enddate or now and reaches back
		// by runningsince × processtimescale minutes.
		if ("No".equalsIgnoreCase(currunning))
		{
			// show only non alive processes
			if (whereClause.length() > 0)
			{
				whereClause.append(andoror);
			}

			whereClause.append("processruntime.status =:alive");
			params.put("alive", "0");

			if (!StringUtils.isEmpty(runningsince))
			{
				// processtimescale must be an integer whenever runningsince is given; otherwise
				// parseInt throws NumberFormatException.
				int timeScale = Integer.parseInt(request.getParameter("processtimescale"));

				if (whereClause.length() > 0)
				{
					whereClause.append(andoror);
				}

				Calendar endPeriodStart = Calendar.getInstance();
				Calendar endPeriodEnd = Calendar.getInstance();
				String endDateStr = request.getParameter("enddate");

				// An unparsable enddate is logged and ignored, leaving both window ends at the
				// current time.
				if (!StringUtils.isEmpty(endDateStr))
				{
					SimpleDateFormat dFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");

					try
					{
						long endTime = dFormat.parse(endDateStr).getTime();
						endPeriodEnd.setTimeInMillis(endTime);
						endPeriodStart.setTimeInMillis(endTime);
					}
					catch (ParseException e)
					{
						logger.warn("End Date not formatted properly, taking current time", e);
					}
				}

				long difl = 0l;

				if (!StringUtils.isEmpty(runningsince))
				{
					// The compound assignment truncates the double product to long. For example,
					// runningsince=1.5 with processtimescale=60 gives 1.5×60×60×1000 = 5,400,000
					// ms, which is 90 minutes.
					difl += Double.parseDouble(runningsince) * timeScale * 60 * 1000;
				}

				endPeriodStart.setTimeInMillis(endPeriodStart.getTimeInMillis() - difl);

				whereClause.append("(processruntime.milestone.endDate  > :procEndMin ");
				whereClause.append(" and processruntime.milestone.endDate  < :procEndMax)");

				params.put("procEndMin", endPeriodStart);
				params.put("procEndMax", endPeriodEnd);
			}
		}
		else
		{
			// Runs for "Yes", any other value and null. runningsince keeps processes started after
			// now minus the duration; for example, 2 with a timescale of 1440 reaches back two
			// days.
			if (!StringUtils.isEmpty(runningsince))
			{
				int timeScale = Integer.parseInt(request.getParameter("processtimescale"));

				if (whereClause.length() > 0)
				{
					whereClause.append(andoror);
				}

				Calendar procStart = Calendar.getInstance();
				long difl = 0l;

				if (!StringUtils.isEmpty(runningsince))
				{
					difl += Double.parseDouble(runningsince) * timeScale * 60 * 1000;
				}

				procStart.setTimeInMillis(procStart.getTimeInMillis() - difl);

				whereClause.append("processruntime.milestone.startDate  > :procStartDate");
				params.put("procStartDate", procStart);
			}

			// Condition: Yes
			if ("Yes".equalsIgnoreCase(currunning))
			{
				// show only alive processes
				if (whereClause.length() > 0)
				{
					whereClause.append(andoror);
				}

				whereClause.append("processruntime.status =:alive");
				params.put("alive", "1");
			}
		}

		if (!StringUtils.isEmpty(procstate))
		{
			if (whereClause.length() > 0)
			{
				whereClause.append(andoror);
			}

			// Filters on the to-state of the last transition. Processes without a last transition
			// never match once this is set.
			whereClause.append("processruntime.lastStateTransition.toState =:processStateName");
			params.put("processStateName", procstate);

			if (!StringUtils.isEmpty(instatesince))
			{
				// statetimescale must be an integer whenever instatesince is given, for the same
				// reason as processtimescale.
				int timeScale = Integer.parseInt(request.getParameter("statetimescale"));

				if (whereClause.length() > 0)
				{
					whereClause.append(andoror);
				}

				Calendar stateStart = Calendar.getInstance();

				// The cast truncates. For example, 0.5 × 60 × 60 × 1000 = 1,800,000 ms keeps
				// processes that entered the state within the last 30 minutes.
				long dif = (long) (Double.parseDouble(instatesince) * timeScale * 60 * 1000);
				stateStart.setTimeInMillis(stateStart.getTimeInMillis() - dif); // Time at which the process may have entered the state

				whereClause.append("processruntime.lastStateTransition.milestone.startDate >:stateStartDate");
				params.put("stateStartDate", stateStart);
			}
		}

		if (!StringUtils.isEmpty(lastEvent))
		{
			if (whereClause.length() > 0)
			{
				whereClause.append(andoror);
			}

			whereClause.append("processruntime.lastStateTransition.event.eventName =:lastEvent");
			params.put("lastEvent", lastEvent);
		}

		// Columns are 0 instance id, 1 name, 2 milestone, 3 status, 4 from-state, 5 to-state, 6
		// event name and 7 workflow status. The left outer join keeps processes with no last
		// transition, leaving columns 4 to 7 null.
		String queryStr = "select processruntime.processInstanceId, processruntime.processName, processruntime.milestone,processruntime.status,transition.fromState,transition.toState,transition.event.eventName,transition.event.workflowState.status from com.bt.platform.services.process.impl.ProcessRuntimeC processruntime left outer join processruntime.lastStateTransition transition ";
		String sortExpr = " order by processruntime.milestone.startDate desc";

		if (whereClause.length() > 0)
		{
			queryStr += "where " + whereClause.toString() + sortExpr;
		}
		else
		{
			queryStr += sortExpr;
		}

		Query query = new QueryC(queryStr, params);

		// LinkedHashMap keeps the query's newest-first order. A repeated instance id would replace
		// the earlier row while keeping its first position.
		Map<String, Object[]> processes = new LinkedHashMap<String, Object[]>();
		Map<String, StateTransitionRuntimeC> lastTransitionMap = new HashMap<String, StateTransitionRuntimeC>(2);
		Map<String, MilestoneRuntimeC> processMilestones = new HashMap<String, MilestoneRuntimeC>(2);

		try
		{
			List results = persistenceService.fetch(query);

			Iterator iter = results.iterator();

			while (iter.hasNext())
			{
				Object[] row = (Object[]) iter.next();
				processes.put((String) row[0], row);

				processMilestones.put((String) row[0], (MilestoneRuntimeC) row[2]);

				StateTransitionRuntimeC transition = null;

				// A transition is rebuilt only when an event name exists. Otherwise null is
				// stored, even if from-state and to-state were present.
				if (row[6] != null)
				{
					// These are new objects filled from the row for display, not entities loaded
					// through the persistence service.
					transition = new StateTransitionRuntimeC();
					transition.setFromState((String) row[4]);
					transition.setToState((String) row[5]);

					EventRuntimeC event = new EventRuntimeC();
					event.setEventName((String) row[6]);
					event.setWorkflowState(new WorkflowStateC((String) row[7]));
					transition.setEvent(event);
				}

				lastTransitionMap.put((String) row[0], transition);
			}

			Map<String, Object> basicDetailsMap = new HashMap<String, Object>();
			basicDetailsMap.put("lastTransition", lastTransitionMap);
			basicDetailsMap.put("processes", processes);
			basicDetailsMap.put("milestones", processMilestones);

			return basicDetailsMap;
		}
		catch (FinderException e)
		{
			// A fetch failure is logged and passed on, so the listing shows the error page.
			getLogger().error(e.getMessage(), e);

			throw e;
		}
	}

	/**
	 * Loads the process runtime by instance id and gathers its model entries, transitions, events
	 * and descendant processes. Only the first match is used, and null is returned when none
	 * exists.
	 */
	@SuppressWarnings("unchecked")
	private Map<String, Object> processDetailRequest(String pid) throws FinderException
	{
		Map<String, Object> returnParams = new HashMap<String, Object>();
		Query query = new QueryC("from com.bt.platform.services.process.impl.ProcessRuntimeC "
								 + "where processInstanceId = :processInstanceId",
								 "processInstanceId", pid);
		List results = persistenceService.fetch(query);

		if ((results != null) && !results.isEmpty())
		{
			ProcessRuntime runtime = (ProcessRuntime) results.get(0);
			Map<String, Object> modelParams = new HashMap<String, Object>(2);
			// The runtime's object id becomes the starting key of the child-process query below.
			modelParams.put("processId", runtime.getObjectId());

			// Query to fetch Model entries
			query = new QueryC("from com.bt.platform.services.process.impl.PROCESS_MODEL_ENTRY "
							   + "where PROCESS =:processId",
							   modelParams);

			// Model entries are read from the runtime's own collection, each flattened into a
			// four-element row.
			Set<ModelEntry> modelEntries = runtime.getModelEntries();
			List<Object[]> modelEntryData = new ArrayList<Object[]>();

			for (ModelEntry entry : modelEntries)
			{
				Object[] arr = new Object[4];
				arr[0] = entry.getModelName();
				arr[1] = entry.getModelValue();
				arr[2] = entry.getModelClassName();
				arr[3] = entry.getModelIdentifier();
				modelEntryData.add(arr);
			}

			// The column titles follow the order of the row arrays built above.
			String[] modelEntryColNames =
			{
				"Name",
				"Value",
				"ModelClassName",
				"ModelIdentifier"
			};

			// Query to fetch state transition information
			query = new QueryC("from com.bt.platform.services.process.impl.StateTransitionRuntimeC struntime "
							   + "where process = :process order by struntime.milestone.endDate",
							   "process", runtime);

			List transitions = persistenceService.fetch(query);

			// Query to fetch events that were applied to the process
			query = new QueryC("from com.bt.platform.services.process.impl.EventRuntimeC event "
							   + "where event.processInstanceId = :processInstanceId",
							   "processInstanceId", runtime.getProcessInstanceId());

			List<EventRuntime> events = persistenceService.fetch(query);

			// The Oracle CONNECT BY query walks PARENTPROCESS links from this process down. It
			// returns the process itself at LEVEL 1 and every descendant with its depth.
			Query sqlGetChildProcessQuery = new SQLQueryC("SELECT PROCESSNAME,PROCESSINSTANCEID,STATUS,MILESTONE_STARTDATE,"
														  + "MILESTONE_ENDDATE,PROCESSID,PARENTPROCESS,LEVEL "
														  + "FROM PROCESS START WITH PROCESSID = :processId "
														  + "CONNECT BY PRIOR PROCESSID = PARENTPROCESS",
														  modelParams);

			List childProcesses = persistenceService.fetch(sqlGetChildProcessQuery);

			returnParams.put("modelEntryData", modelEntryData);
			returnParams.put("modelEntryColNames", modelEntryColNames);
			returnParams.put("runtime", runtime);
			returnParams.put("events", events);
			returnParams.put("transitions", transitions);
			returnParams.put("childProcesses", childProcesses);// Populate all the child processes too

			return returnParams;
		}

		return null;
	}

	@Override
	protected void handlePostRequest(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException
	{
		// Every POST is answered with the error page.
		error(request, response, "POST method not supported by this URL.",
			  new UnsupportedOperationException("POST method not supported by this URL."));
	}

	@Override
	protected String getDefaultForwardURL()
	{
		return PROCESS_VIEWER_URL;
	}

	@Override
	protected Logger getLogger()
	{
		return logger;
	}

	@Override
	protected void forward(HttpServletRequest request, HttpServletResponse response, String requestUri)
	{
		// Every forward also fills the filter form: the known process names, then the state nodes
		// and event names of the selected process definition.
		Collection<String> processNames = ProcessManager.getInstance().getProcessNames();
		String selectedProcessName = request.getParameter("processName");

		if ((processNames != null) && (processNames.size() > 0))
		{
			request.setAttribute("processNames", processNames);

			if ((selectedProcessName == null) || selectedProcessName.equals(""))
			{
				//get the first name as a form default
				selectedProcessName = processNames.iterator().next();
			}
		}

		if ((selectedProcessName != null) && !selectedProcessName.equals(""))
		{
			ProcessDefinition processDef = ProcessManager.getInstance().getProcessDefinition(selectedProcessName);

			// An unknown process name simply leaves the state and event attributes unset.
			if (processDef != null)
			{
				List<StateNodeDefinitionC> stateNodes = processDef.getStateNodeDefinitions();
				request.setAttribute("stateNodes", stateNodes);

				Set<String> events = processDef.getDefinedEvent();
				request.setAttribute("eventNames", events);
			}
		}

		super.forward(request, response, requestUri);
	}

	/**
	 * Renders a duration as whole days, hours, minutes and seconds, omitting zero units and
	 * dropping leftover milliseconds. For example, 90,061,000 ms splits into 86,400,000 +
	 * 3,600,000 + 60,000 + 1,000, giving "1days 1hrs 1mins 1sec". 3,600,500 ms gives "1hrs " with
	 * a trailing space, anything under one second gives "0 sec", and negatives give "-".
	 */
	public static String toNormalizedDuration(long durationInMillis)
	{
		if (durationInMillis < 0)
		{
			return "-";
		}

		// 3600000 × 24 is computed in int and equals 86,400,000, which fits without overflow.
		final long DAY_MS = 3600000 * 24;
		final long HRS_MS = 3600000;
		final long MIN_MS = 60000;
		final long SEC_MS = 1000;

		StringBuilder duration = new StringBuilder();

		if (durationInMillis >= DAY_MS)
		{
			duration.append(durationInMillis / DAY_MS).append("days ");
			durationInMillis = durationInMillis % DAY_MS;
		}

		if (durationInMillis >= HRS_MS)
		{
			duration.append(durationInMillis / HRS_MS).append("hrs ");
			durationInMillis = durationInMillis % HRS_MS;
		}

		if (durationInMillis >= MIN_MS)
		{
			duration.append(durationInMillis / MIN_MS).append("mins ");
			durationInMillis = durationInMillis % MIN_MS;
		}

		if (durationInMillis >= SEC_MS)
		{
			duration.append(durationInMillis / SEC_MS).append("sec");
		}

		if (duration.length() == 0)
		{
			duration.append("0 sec");
		}

		return duration.toString();
	}

	/**
	 * Prints the summary-only XML. This runs the summary queries through the shared static
	 * delegator, so it needs a reachable database.
	 */
	public static void main(String[] args)
	{
		ProcessConsoleHandler pc = new ProcessConsoleHandler();
		System.out.println(pc.getBasicDetailsAsXML(null, false));
	}
}
