/*
 * Drives a scheduler diagnostic page in which GET and POST both run process. That method may
 * cancel a task and add a task, then either shows one task's details or lists the tasks of
 * whichever scheduler services are started. Request parameters pick the actions, and results and
 * messages reach the JSPs as request attributes. A task can be added from form fields, where it is
 * built into a TaskConfig plus a SimpleRecurrence or CronRecurrence, or from Castor-unmarshalled
 * SchedulerConfig XML. The static taskClasses list is shared by all requests: it is seeded with
 * two task classes and grows with each class scheduled from form fields.
 */
package com.bt.platform.web.tools.diagnostic.handlers;

import com.bt.platform.services.scheduler.SchedulerService;
import com.bt.platform.services.scheduler.SchedulerServiceFactory;
import com.bt.platform.services.scheduler.SchedulerServiceManager;
import com.bt.platform.services.scheduler.config.SchedulerConfig;
import com.bt.platform.services.scheduler.config.TaskConfig;
import com.bt.platform.services.scheduler.recurrence.CronRecurrence;
import com.bt.platform.services.scheduler.recurrence.Recurrence;
import com.bt.platform.services.scheduler.recurrence.SimpleRecurrence;
import com.bt.platform.services.scheduler.tasks.ExecuteRuleTask;
import com.bt.platform.services.scheduler.tasks.PostEventTask;
import com.bt.platform.services.utils.xml.castor.CastorUtils;
import com.bt.platform.utils.utilities.StringUtils;

import java.io.IOException;
import java.io.StringReader;
import java.text.DateFormat;
import java.text.ParseException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class SchedulerMonitorHandler extends AbstractDiagnosticHandler
{
	private static final String DEFAULT_FORWARD_URL = "../docroot/jsp/platform/schedulerTaskList.jsp";
	private static final String SCHEDULER_TASK_DETAILS = "../docroot/jsp/platform/schedulerTaskDetails.jsp";
	/**
	 * Fallback cron expression, used when the form sends no expression or an empty one.
	 */
	private static final String DEFAULT_CRON_STR = "0 * * * ?";
	/**
	 * Shared by every request thread; the copy-on-write list lets a JSP iterate it while another
	 * request appends.
	 */
	private static CopyOnWriteArrayList<String> taskClasses = new CopyOnWriteArrayList<String>();		
	static
	{
		taskClasses.add(ExecuteRuleTask.class.getName());
		taskClasses.add(PostEventTask.class.getName());
	}
	
	/**
	 * @see com.bt.platform.web.tools.diagnostic.handlers.AbstractDiagnosticHandler#getDefaultForwardURL()
	 */
	protected String getDefaultForwardURL()
	{
		return DEFAULT_FORWARD_URL;
	}

	/**
	 * @see com.bt.platform.web.tools.diagnostic.handlers.AbstractDiagnosticHandler#handleGetRequest(javax.servlet.http.HttpServletRequest, javax.servlet.http.HttpServletResponse)
	 */
	protected void handleGetRequest(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException
	{
		process(request, response);
		
	}

	/**
	 * @see com.bt.platform.web.tools.diagnostic.handlers.AbstractDiagnosticHandler#handlePostRequest(javax.servlet.http.HttpServletRequest, javax.servlet.http.HttpServletResponse)
	 */
	protected void handlePostRequest(HttpServletRequest request, HttpServletResponse response) throws	ServletException, IOException
	{
		process(request, response);
	}
	
	private void process(HttpServletRequest request, HttpServletResponse response)
	{
		// Set before any action so the class list is present on whichever page is forwarded to.
		request.setAttribute("taskClasses", taskClasses);
		try
		{
			// The actions are not exclusive: one request can cancel, then add, then show details,
			// in that order.
			if (request.getParameter("cancelTask")!=null)
			{
				cancel(request);
			}
			if (request.getParameter("addTask")!=null)
			{
				add(request);
			}
			if (request.getParameter("showDetails")!=null)
			{
				//details view
				showDetails(request, response);
				// showDetails forwards on its own, so returning here skips the task listing.
				return;
			}
		
			listTasks(request);
			forward(request, response, DEFAULT_FORWARD_URL);
		}
		catch (Exception e)
		{
			error(request, response, "There was an error while procssing the request.", e);
		}
	}
	
	private void listTasks(HttpServletRequest request)
	{  	  
		// A service that is not started gets no attributes at all, so the list page must allow for
		// missing attributes.
		if (SchedulerServiceFactory.isNonPersistentServiceStarted())
		{
			SchedulerService service = SchedulerServiceFactory.getNonPersistentSchedulerInstance();		
			Map<String, List<String>> nonPersistentTasks = new HashMap<String, List<String>>();
			List<String> groups = service.getGroupNames();
			int count = 0;
			if (groups!=null)
			{
			  for (String group : groups)
			  {
			  	List<String> names = service.getTaskNames(group);
			  	nonPersistentTasks.put(group, names);
			  	// The count totals tasks across groups, e.g. group A with 2 names and group B with
			  	// 3 gives 5.
			  	count+=names.size();
			  }
			}
			request.setAttribute("nonPersistentTasks", nonPersistentTasks);
			request.setAttribute("nonPersistentTaskCount", count);
		} 
		if (SchedulerServiceFactory.isPersistentServiceStarted())
		{
			SchedulerService service = SchedulerServiceFactory.getPersistentNonXASchedulerInstance();		
			Map<String, List<String>> persistentTasks = new HashMap<String, List<String>>();
			
			List<String> groups = service.getGroupNames();
			int count = 0;
			for (String group : groups)
			{
				List<String> names = service.getTaskNames(group);
				persistentTasks.put(group, names);
				count+=names.size();
			}
			request.setAttribute("persistentTasks", persistentTasks);
			request.setAttribute("persistentTaskCount", count);
		}
  }

	private void showDetails(HttpServletRequest request, HttpServletResponse response)
	{
		String name = request.getParameter("name");
		String group = request.getParameter("group");
		String persistent = request.getParameter("persistent");
		boolean isPersistent = false;
		// A missing or empty flag means non-persistent; otherwise Boolean.parseBoolean applies, so
		// only "true" in any case selects the persistent service.
		if (!StringUtils.isEmpty(persistent))
		{
			isPersistent = Boolean.parseBoolean(persistent);
		}
		SchedulerService service = SchedulerServiceFactory.getSchedulerInstance(isPersistent);
		// The task may have fired for the last time or been cancelled since the list was rendered.
		if (!service.isTaskScheduled(name, group))
		{
			request.setAttribute("message", "The task is no longer scheduled.");
			forward(request, response, SCHEDULER_TASK_DETAILS);
			return;
		}
		TaskConfig cfg = service.getScheduledTask(name, group);
		request.setAttribute("config", cfg);
		forward(request, response, SCHEDULER_TASK_DETAILS);		
	}
	
	private void add(HttpServletRequest request)
	{
		// Only the exact value "XML" takes the XML path; an absent or other value uses the form
		// fields.
		if ("XML".equals(request.getParameter("requestConfigType")))
		{
			addTaskFromXML(request);
		}
		else
		{
			addTaskFromParams(request);
		}
	}


	private void addTaskFromParams(HttpServletRequest request)
	{
		String persistent = request.getParameter("persistent");
		boolean isPersistent = false;
		// Unlike cancel and showDetails, any non-empty value here, even "false", selects the
		// persistent service; reschedule below follows the same rule.
		if (!StringUtils.isEmpty(persistent))
		{
			isPersistent = true;
		}
		String reschedule = request.getParameter("reschedule");
		boolean isReschedule = false;
		if (!StringUtils.isEmpty(reschedule))
		{
			isReschedule = true;
		}
		
		String taskName = request.getParameter("taskName");
		String taskGroup = request.getParameter("taskGroup");
		if (StringUtils.isEmpty(taskGroup))
		{
			//group is optional				
			taskGroup = null;
		}
		String taskClassName = request.getParameter("taskClassName");
		String recurrenceType = request.getParameter("recurrenceType");
		String repeatCountStr = request.getParameter("repeatCount");
		String repeatIntervalStr = request.getParameter("repeatInterval");

		String repeatIntervalScaleStr = request.getParameter("repeatIntervalScale");		
		String startTimeStr = request.getParameter("startTime");
		String cronExpr = request.getParameter("cronExpr");
		String paramsStr = request.getParameter("params");

		// Inputs are echoed back so the form can be redisplayed with the user's values when
		// scheduling stops with a message.
		request.setAttribute("taskName", taskName);
		request.setAttribute("taskGroup", taskGroup);
		request.setAttribute("persistent", persistent);
		request.setAttribute("reschedule", reschedule);
		request.setAttribute("taskClassName", taskClassName);
		request.setAttribute("recurrenceType", recurrenceType);

		request.setAttribute("repeatCount", repeatCountStr);
		request.setAttribute("repeatInterval", repeatIntervalStr);
		request.setAttribute("startTime", startTimeStr);
		if ("".equals(startTimeStr))
		{
			//optional
			startTimeStr = null;			
		}

		request.setAttribute("params", paramsStr);		
		request.setAttribute("repeatIntervalScale", repeatIntervalScaleStr);
		
		// If parsing throws, this empty map stays as the task parameters.
		Map taskParams = new HashMap(4);
		try
		{
			//convert input str to map object
			taskParams = StringUtils.stringToPropsMap(paramsStr);
		}
		catch (IOException e)
		{
			request.setAttribute("message", "Unable to parse parameters map, no parameters were passed.");
			logger.warn("Unable to parse parameters map, setting parameters to empty.", e);			
		}
		
		if (cronExpr!=null)
		{
			request.setAttribute("cronExpr", cronExpr);
		}
		else
		{
			request.setAttribute("cronExpr", DEFAULT_CRON_STR);
		}
		
		try
		{
			//check if the class is valid
			Class.forName(taskClassName);
		}
		catch (Exception e)
		{
			//invalid task class
			request.setAttribute("message", "No such class "+taskClassName);
			return;
		}
		
		Recurrence rec = null;
		TaskConfig tc = new TaskConfig();
		//account for multiple recurrence types
		if ("SimpleRecurrence".equals(recurrenceType))
		{
			//simple recurrence
			SimpleRecurrence simpleRec = new SimpleRecurrence();
			if (!StringUtils.isEmpty(startTimeStr))
			{
				try
				{
					// The shared DATE_FORMAT is cloned because a DateFormat carries parse state;
					// an unparsable start time is logged and the start is left unset.
					simpleRec.setStartTime(((DateFormat) SimpleRecurrence.DATE_FORMAT.clone()).parse(startTimeStr));
				}
				catch (ParseException e)
				{
					logger.warn("Setting date to null", e);
				}
			}
			long repeatInterval;						
			// The interval is seconds times the scale factor, e.g. interval 5 with scale 60 gives
			// 5*60*1000 = 300000 ms; an empty interval defaults to one hour, 3600000 ms. A
			// non-numeric interval or scale throws NumberFormatException, which reaches the catch
			// in process.
			if (!StringUtils.isEmpty(request.getParameter("repeatInterval")))
			{
				repeatInterval = Long.parseLong(repeatIntervalStr);
				//repeat interval is scaled based on scale factor				
				repeatInterval = repeatInterval * Long.parseLong(repeatIntervalScaleStr);								
				repeatInterval = repeatInterval * 1000;			
			}
			else
			{
				repeatInterval = 60 * 60 * 1000;
			}
			simpleRec.setRepeatInterval(repeatInterval);
			simpleRec.setName(taskName);
			simpleRec.setGroup(taskGroup);
			// With no repeat count given, the SimpleRecurrence keeps its own default.
			if (!StringUtils.isEmpty(repeatCountStr))
			{
				simpleRec.setRepeatCount(Integer.parseInt(repeatCountStr));
			}
			rec = simpleRec;
		}
		else
		{
			//everything else is mapped to cron rec
			if (StringUtils.isEmpty(cronExpr))
			{
				cronExpr = DEFAULT_CRON_STR;
			}
			rec = new CronRecurrence(taskName, taskGroup, cronExpr);
		}
		
		tc.setName(taskName);
		tc.setGroup(taskGroup);
		tc.setClassName(taskClassName);
		tc.setParameters(taskParams);		
		
		SchedulerService service = SchedulerServiceFactory.getSchedulerInstance(isPersistent);	
		// With reschedule set, an existing task of the same name and group is cancelled and
		// replaced. Without it, an existing task stops the add with a message. If no such task
		// exists, both paths simply schedule.
		if (isReschedule && service.isTaskScheduled(taskName, taskGroup))
		{
			service.cancelTask(taskName, taskGroup);
		}
		else if (service.isTaskScheduled(taskName, taskGroup))
		{
			logger.error("Task with same name/group already exists");
			request.setAttribute("message", "Task with same name/group already exists");
			return;
		}		
		try
		{
			service.scheduleTask(tc, rec);
		}
		catch (Exception e)
		{
			logger.error("Exception while scheduling task", e);
			request.setAttribute("message", "Exception while scheduling task, check logs for details.");		
			return;
		} 
    //task was successfully scheduled, add its class name to the list if the name is not already there
    if (!taskClasses.contains(taskClassName))
    {
    	taskClasses.addIfAbsent(taskClassName);
    }	
	}
	
	private void addTaskFromXML(HttpServletRequest request)
	{
		String xml = request.getParameter("xmlConfig");
		request.setAttribute("xmlConfig", xml);			
		StringReader reader = new StringReader(xml);
		// A null unmarshal result is reported as an invalid config; otherwise the whole config
		// goes to SchedulerServiceManager and the success message is set once it returns.
		SchedulerConfig cfg = (SchedulerConfig)CastorUtils.unmarshal(reader);
		if (cfg==null)
		{
			request.setAttribute("message", "The task config is invalid, please check and resubmit.");			
			return;
		}
		SchedulerServiceManager.scheduleTaskFromConfig(cfg);		
		request.setAttribute("message", "Task(s) scheduled successfully.");			
	}


	private void cancel(HttpServletRequest request)
	{
		String name = request.getParameter("name");
		String group = request.getParameter("group");
		String persistent = request.getParameter("persistent");
		boolean isPersistent = false;
		if (!StringUtils.isEmpty(persistent))
		{
			isPersistent = Boolean.parseBoolean(persistent);
		}
		SchedulerService service = SchedulerServiceFactory.getSchedulerInstance(isPersistent, false);
	  // Cancelling a task that is not scheduled returns quietly without setting a message.
	  if (!service.isTaskScheduled(name, group))
	  {	  		  	
	  	return;
	  }
	  service.cancelTask(name, group);
	  request.setAttribute("message", "Task:"+name+":"+group +": cancelled successfully.");
	}
}
