/*
 * Turns each GET or POST request into a platform event, runs it, and then optionally forwards or
 * redirects. process reads the channel, source and body-parsing init parameters, reads the body
 * unless parsing is disabled, asks the shared event generator for an event, logs the body to a
 * per-channel logger and hands the event to the execution engine. A ForwardUrl request parameter
 * must pass isPermittedTarget before use; if it is absent or rejected, a ForwardUrl request
 * attribute is used instead.
 */
package com.bt.platform.web.process;

import com.bt.platform.services.capability.CapabilityManager;
import com.bt.platform.services.process.event.Event;
import com.bt.platform.services.process.event.EventGenerator;
import com.bt.platform.services.process.impl.ProcessExecutionEngine;
import com.bt.platform.utils.logger.CustomLogMessage;
import com.bt.platform.utils.logger.Logger;

import java.io.BufferedReader;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLDecoder;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * An HTTP Servlet that listens for HTTP GET and POST requests and then
 * generates and runs an event for the supplied request body.
 */
public class EventSubscriberServlet extends HttpServlet {
  /**
   * The frameworks' logger.
   */
  private static Logger logger = Logger.getLogger(EventSubscriberServlet.class);

  private static final String EVENT_CHANNEL_KEY = "Channel";

  private static final String EVENT_SOURCE_KEY = "Source";
  
  private static final String PARSE_BODY = "ParseBody";

  protected void doGet(HttpServletRequest httpRequest, HttpServletResponse httpresponse) throws ServletException, IOException {
    process(httpRequest, httpresponse);
  }

  protected void doPost(HttpServletRequest httpRequest, HttpServletResponse httpresponse) throws ServletException, IOException {
    process(httpRequest, httpresponse);
  }

  private void process(HttpServletRequest httpRequest, HttpServletResponse httpresponse) throws IOException {
    String channelName = getInitParameter(EVENT_CHANNEL_KEY);
    String source = getInitParameter(EVENT_SOURCE_KEY);
    // Without a Source init parameter, the servlet's runtime class name becomes the event source.
    if (source == null) {
      source = getClass().getName();
    }
    Logger channelLogger = Logger.getCustomLogger(EventSubscriberServlet.class, channelName);

    EventGenerator eventGenerator = CapabilityManager.getInstance().getEventGenerator();
    // The request is registered as selection criteria on the generator before generateEvent runs.
    eventGenerator.addEventSelectionCriteria("HTTPRequestReceived", httpRequest);
    
    // Parse Body
    String shouldParseBody = getInitParameter(PARSE_BODY);
   
    String request = null;
    // Only the value false, in any letter case, skips reading the body, and request then stays
    // null; a missing parameter reads the body.
    if (!"false".equalsIgnoreCase(shouldParseBody)) {
      BufferedReader br = httpRequest.getReader();
      StringBuilder contents = new StringBuilder();
      char[] buf = new char[4096];
      int length = -1;
      while((length = br.read(buf)) != -1) {
        contents.append(buf, 0, length);
      }
      br.close();
      request = contents.toString();
    } else {
      if (logger.isDebugEnabled()) logger.debug("Not attempting to parse request body");
    }
    
    Event event = null;
    boolean isMessageLogged = false;
    try {
      event = eventGenerator.generateEvent(channelName, request, source);
      if (channelLogger.isInfoEnabled()) {
        log(channelLogger, channelName, event != null ? event.getProcessInstanceId() : null, request);
      }

      // Set even when info logging is off, so the finally block logs the message as failed only
      // when generating or logging the event threw.
      isMessageLogged = true;
      ProcessExecutionEngine.getInstance().run(event);
      String forwardUrl = httpRequest.getParameter("ForwardUrl");
      String redirect = httpRequest.getParameter("redirect");
      boolean isRedirect = redirect != null && redirect.equals("true");
      // An empty ForwardUrl skips this check and falls through to the request attribute lookup
      // below.
      if (forwardUrl != null && !forwardUrl.equals("") && !isPermittedTarget(forwardUrl, isRedirect)) {
        logger.error("Ignoring ForwardUrl request parameter: " + forwardUrl);
        forwardUrl = null;
      }
      if (forwardUrl == null || forwardUrl.equals("")) {
        forwardUrl = (String)httpRequest.getAttribute("ForwardUrl");
      }
      if (forwardUrl != null && !forwardUrl.equals("")) {
        if (isRedirect) {
          httpresponse.sendRedirect(forwardUrl);
        } else {
          RequestDispatcher requestDis = httpRequest.getRequestDispatcher(forwardUrl);
          requestDis.forward(httpRequest, httpresponse);
        }
      }
    } catch (Exception e) {
      // A failed forward or redirect also lands here. The caller gets an error status.
      logger.error("Unable to post event :" + event, e);
      httpresponse.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, "Unable to post event");
    } finally {
      // Make sure message is logged, if wasn't logged earlier
      if (!isMessageLogged && request != null) {
        // Logged under the channel name with _Failed appended, so a channel named Orders logs to
        // Orders_Failed.
        log(channelLogger, channelName+"_Failed", event != null ? event.getProcessInstanceId() : null, request);
      }
    }
  }

  private static boolean isPermittedTarget(String url, boolean isRedirect) {
    if (isRedirect) {
      try {
        URI uri = new URI(url);
        return uri.getScheme() == null && uri.getRawAuthority() == null && !url.startsWith("//");
      } catch (URISyntaxException e) {
        return false;
      }
    }
    int queryIndex = url.indexOf('?');
    // The query string is dropped before checking, so a parameter value alone never causes
    // rejection.
    String path = queryIndex >= 0 ? url.substring(0, queryIndex) : url;
    String decoded;
    try {
      decoded = URLDecoder.decode(path, "UTF-8");
    } catch (Exception e) {
      return false;
    }
    String upperPath = path.toUpperCase();
    String upperDecoded = decoded.toUpperCase();
    // Both the raw and the decoded path are checked without regard to case, so /%57EB-INF/x is
    // refused once it decodes to /WEB-INF/x.
    return !(upperPath.contains("WEB-INF") || upperPath.contains("META-INF")
        || upperDecoded.contains("WEB-INF") || upperDecoded.contains("META-INF"));
  }

  private void log(Logger logger, String channel, String messageId, String message) {
    CustomLogMessage logMessage = new CustomLogMessage(channel, messageId);
    logMessage.setBody(message);
    logger.info(logMessage);
  }
}
