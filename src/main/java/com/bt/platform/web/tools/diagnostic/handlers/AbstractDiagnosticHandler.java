/*
 * Base for diagnostic web handlers. handleEvent takes the servlet request and response out of a
 * WorkflowMessage and sends GET to handleGetRequest and every other method to handlePostRequest,
 * both of which subclasses supply. Subclasses answer through forward, which stores the target and
 * message as request attributes and then dispatches, or through error, which logs, stores the
 * message and a return link, and forwards to the shared error page.
 */
package com.bt.platform.web.tools.diagnostic.handlers;

import com.bt.platform.domain.workflow.WorkflowMessage;
import com.bt.platform.utils.logger.Logger;
import com.bt.platform.web.EventHandler;
import com.bt.platform.web.EventHandlerException;

import java.io.IOException;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Diagnostic event handlers which are not fancied usually handle by a simple
 * AbstractDiagnosticHandler. This class provides features such as handling
 * exceptions for runtime dispatch and server side forward.
 */
public abstract class AbstractDiagnosticHandler implements EventHandler {
    private static final String ERROR_URL = "../docroot/jsp/platform/errorOccurred.jsp";

    static final String ERROR_MESSAGE_KEY = "errorMessage";

    private static final String DEFAULT_MESSAGE = "";

    protected boolean isError = false;

    protected Logger logger = Logger.getLogger(this.getClass());

    /**
     * Logs the message, with the throwable when one is given, and sets the message and a link back
     * to this handler as request attributes. It then goes through the four-argument forward, so a
     * subclass override of that method also runs on the error path.
     */
    protected void error(HttpServletRequest request,
            HttpServletResponse response, String errorMessage, Throwable th) {
        isError = true;

        if (th != null) {
            getLogger().error(errorMessage, th);
        } else {
            getLogger().error(errorMessage);
        }

        request.setAttribute(ERROR_MESSAGE_KEY, errorMessage);
        request.setAttribute("returnURL", getCurrentURL(request));

        forward(request, response, ERROR_URL);
    }

    /**
     * Getting the source URL.
     * 
     * @param request
     * @return
     */
    protected String getCurrentURL(HttpServletRequest request) {
        StringBuilder url = new StringBuilder();
        // Keeps only the part before any '?' and appends the handler class. A request URL ending
        // in /diag yields .../diag?EventHandlerClass= followed by the subclass's fully qualified
        // name.
        String javaPage = request.getRequestURL().toString().split("\\?")[0];
        url.append(javaPage);
        url.append("?EventHandlerClass=");
        url.append(this.getClass().getName());
        return url.toString();
    }

    protected void forward(HttpServletRequest request,
            HttpServletResponse response, String url) {
        forward(request, response, url, DEFAULT_MESSAGE);
    }

    /**
     * The message and URL become request attributes before a server-side forward. ServletException
     * and IOException from the dispatcher are logged and swallowed, so callers carry on as if the
     * forward had happened.
     */
    protected void forward(HttpServletRequest request,
            HttpServletResponse response, String url, String message) {
        request.setAttribute("Message", message);
        request.setAttribute("ForwardUrl", url);
        RequestDispatcher rd = request.getRequestDispatcher(url);
        try {
            rd.forward(request, response);
        } catch (ServletException se) {
            getLogger().error("Could not dispatch request to JSP.", se);
        } catch (IOException ioe) {
            getLogger().error("Could not dispatch request to JSP.", ioe);
        }
    }

    protected abstract String getDefaultForwardURL();

    protected Logger getLogger() {
        return logger;
    }

    /**
     * The request is the message subject and the response travels as the httpResponseObj
     * attribute. The method comparison ignores case, and anything other than GET, such as HEAD or
     * PUT, goes to handlePostRequest. Servlet and I/O exceptions are wrapped in
     * EventHandlerException.
     */
    public void handleEvent(WorkflowMessage req) throws EventHandlerException {
        HttpServletRequest request = (HttpServletRequest) req.getSubject();
        HttpServletResponse response = (HttpServletResponse) req
                .getAttribute("httpResponseObj");
        try {
            if (request.getMethod().equalsIgnoreCase("GET")) {
                handleGetRequest(request, response);
            } else {
                handlePostRequest(request, response);
            }

        } catch (ServletException se) {
            throw new EventHandlerException(se);
        } catch (IOException ioe) {
            throw new EventHandlerException(ioe);
        }
    }

    protected abstract void handlePostRequest(HttpServletRequest request,
            HttpServletResponse response) throws ServletException, IOException;

    protected abstract void handleGetRequest(HttpServletRequest request,
            HttpServletResponse response) throws ServletException, IOException;
}
