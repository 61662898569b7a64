/*
 * Serves a diagnostic page for messages held in the default failed-message queue. GET and POST are
 * handled the same way: the formEvent parameter chooses whether to list messages, remove selected
 * ones or show one message's payload. Listing and removal both read their filters through
 * fetchFailedMessages, which also echoes each filter back as a request attribute so the page can
 * refill its form. Both then store the resulting list under failedMessages. The four-argument
 * forward override adds the channel names and process names that the page offers as filter
 * choices. The detail view writes plain text straight to the response instead of forwarding to a
 * page.
 */
package com.bt.platform.web.tools.diagnostic.handlers;

import com.bt.platform.services.exceptions.ServiceException;
import com.bt.platform.services.process.impl.ProcessManager;
import com.bt.platform.services.transport.ExternalSystemMessage;
import com.bt.platform.services.transport.FailedMessageQueue;
import com.bt.platform.services.transport.FailedMessageQueueManager;
import com.bt.platform.services.transport.Request;
import com.bt.platform.services.transport.jms.JMSSender;
import com.bt.platform.services.transport.jms.JMSUtils;
import com.bt.platform.utils.utilities.StringUtils;

import java.io.IOException;
import java.io.Serializable;
import java.util.Calendar;
import java.util.Collection;
import java.util.List;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class FailedExternalSystemMessageHandler extends AbstractDiagnosticHandler {

	private static final String DEFAULT_FORWARD_URL = "../docroot/jsp/platform/failedmessages.jsp";

	/**
	 * Values of the formEvent parameter that process matches; any other value, or no value, just
	 * renders the page.
	 */
	private static final String FORM_EVENT_FETCH = "fetchFailedMessages";
	private static final String FORM_EVENT_VIEW_DETAIL = "fetchRequestData";
	private static final String FORM_EVENT_RESUBMIT = "ResubmitFailedMessages";

	private static JMSSender sender = new JMSSender();

	protected String getDefaultForwardURL() {
		return DEFAULT_FORWARD_URL;
	}

	/* (non-Javadoc)
	 * @see com.bt.platform.web.tools.diagnostic.handlers.AbstractDiagnosticHandler#handlePostRequest(javax.servlet.http.HttpServletRequest, javax.servlet.http.HttpServletResponse)
	 */
	@Override
	protected void handlePostRequest(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		process(request, response);
	}

	/* (non-Javadoc)
	 * @see com.bt.platform.web.tools.diagnostic.handlers.AbstractDiagnosticHandler#handleGetRequest(javax.servlet.http.HttpServletRequest, javax.servlet.http.HttpServletResponse)
	 */
	@Override
	protected void handleGetRequest(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		process(request, response);
	}

	private void process(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		// Each constant's equals is called on the parameter, so a missing formEvent (null) falls
		// through to the plain forward without an exception.
		String formEvent = request.getParameter("formEvent");
		if (FORM_EVENT_FETCH.equals(formEvent)) {
			processFetch(request, response);

		} else if (FORM_EVENT_RESUBMIT.equals(formEvent)) {
			processResubmit(request, response);

		} else if (FORM_EVENT_VIEW_DETAIL.equals(formEvent)) {
			processFetchDetails(request, response);

		} else {
			forward(request, response, DEFAULT_FORWARD_URL);
		}
	}

	protected void forward(HttpServletRequest request, HttpServletResponse response, String url, String message) {
		// Channel and process lists are fetched again on every render, so the filter choices
		// follow the current channel manager and process registry.
		List<String> channels = JMSUtils.getChannelManager().getAllChannels();
		request.setAttribute("channels", channels);

		Collection<String> processNames = ProcessManager.getInstance().getProcessNames();
		request.setAttribute("processNames", processNames);

		super.forward(request, response, url, message);
	}

	private void processFetch(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		try {
			List<ExternalSystemMessage> failedMessages = fetchFailedMessages(request);
			request.setAttribute("failedMessages", failedMessages);
			forward(request, response, DEFAULT_FORWARD_URL);
		} catch (ServiceException e) {
			// A ServiceException from the queue becomes an error response instead of propagating
			// to the servlet container.
			error(request, response, "Unable to fetch failed messages", e);
		}
	}

	private void processResubmit(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		try {
			String[] messageIds = request.getParameterValues("messageIds");
			if (messageIds != null) {
				FailedMessageQueue messageQueue = FailedMessageQueueManager.getInstance().getDefaultMessageQueue();
				for (int i = 0; i < messageIds.length; i++) {
					// Each id must parse as a long; a non-numeric id throws NumberFormatException,
					// which the generic catch below handles, so the loop stops there and ids
					// before it stay processed.
					Serializable messageKey = Long.parseLong(messageIds[i]);

					ExternalSystemMessage failedMessage = FailedMessageQueueManager.getInstance().getDefaultMessageQueue().getMessage(messageKey);
					// Each message is passed first to clearMessage and then to removeMessage, one
					// id at a time.
					messageQueue.clearMessage(failedMessage);
					messageQueue.removeMessage(failedMessage);
				}

				// Refresh contents
				List<ExternalSystemMessage> failedMessages = fetchFailedMessages(request);
				// The list is rebuilt after the loop from the same filter parameters the form
				// posted, so the page shows the queue as it is after the removals.
				request.setAttribute("failedMessages", failedMessages);

				forward(request, response, DEFAULT_FORWARD_URL, "Successfully resubmitted messages");
			}
		} catch (ServiceException e) {
			error(request, response, "ServiceException in resubmitting messages", e);
		} catch (Exception e) {
			error(request, response, "RuntimeException in resubmitting messages", e);
		}
	}

	private void processFetchDetails(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		String messageId = request.getParameter("messageId");
		// Both a missing and an empty messageId are rejected before parsing, since either would
		// make Long.parseLong throw.
		if (messageId == null || messageId.equals("")) {
			error(request, response, "Invalid messageId", null);

		} else {
			Serializable messageKey = Long.parseLong(messageId);

			try {
				ExternalSystemMessage failedMessage = FailedMessageQueueManager.getInstance().getDefaultMessageQueue().getMessage(messageKey);

				// load the attached request object
				Serializable serializable = failedMessage.getRequest();

				// The content type and nosniff header are set before getWriter is called, so the
				// stored payload is sent as plain text and browsers are told not to reinterpret it
				// as markup.
				response.setContentType("text/plain");
				response.setHeader("X-Content-Type-Options", "nosniff");

				if (serializable != null) {
					// A Request wrapper is unwrapped and only its request data is printed; any
					// other payload type is printed through its own toString.
					if (serializable instanceof Request) {
						Serializable requestData = ((Request) serializable).getRequestData();
						response.getWriter().write(requestData.toString());

					} else {
						response.getWriter().write(serializable.toString());
					}

				} else {
					response.getWriter().write("No request data");
				}

			} catch (ServiceException e) {
				error(request, response, "ServiceException in fetching details", e);
			}
		}
	}

	private List<ExternalSystemMessage> fetchFailedMessages(HttpServletRequest request) throws ServiceException {
		String channelName = request.getParameter("channelName");
		// An empty form field is turned into null, so a blank field and an absent parameter reach
		// the queue query as the same value.
		if ("".equals(channelName)) {
			channelName = null;
		}
		request.setAttribute("channelName", channelName);

		String processName = request.getParameter("processName");
		if ("".equals(processName)) {
			processName = null;
		}
		request.setAttribute("processName", processName);

		String processInstanceId = request.getParameter("processInstanceId");
		if ("".equals(processInstanceId)) {
			processInstanceId = null;
		}
		request.setAttribute("processInstanceId", processInstanceId);

		String lastN = request.getParameter("lastN");
		Calendar stateStart = null;
		// Example: lastN "1.5" with lastNscale "60" gives 1.5 × 60 × 60 × 1000 = 5,400,000 ms, so
		// stateStart is set 90 minutes before now; a blank lastN leaves stateStart null.
		if (!StringUtils.isEmpty(lastN)) {
			int timeScale = Integer.parseInt(request.getParameter("lastNscale"));

			stateStart = Calendar.getInstance();
			// lastN units of timeScale minutes, in milliseconds
			long dif = (long) (Double.parseDouble(lastN) * timeScale * 60 * 1000);
			stateStart.setTimeInMillis(stateStart.getTimeInMillis() - dif);
		}

		// The four filters go to getMessages in this fixed order, and each is null when its field
		// was left empty.
		return FailedMessageQueueManager.getInstance().getDefaultMessageQueue().getMessages(channelName, processName, processInstanceId, stateStart);
	}
}
