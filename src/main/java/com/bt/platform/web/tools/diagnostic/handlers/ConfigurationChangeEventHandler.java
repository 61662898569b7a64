/*
 * Drives the configuration change management page. With no action it shows the current change log
 * and earlier changes; commit finalizes the pending change under a version and description,
 * rollback reverts the selected versions, and updatechangesroot sets the changes.root system
 * property. Each branch forwards to the same page with a status message, and any exception is
 * logged and sent to the error page.
 */
package com.bt.platform.web.tools.diagnostic.handlers;

import com.bt.platform.utils.utilities.StringUtils;
import com.bt.platform.web.tools.config.ChangeLog;
import com.bt.platform.web.tools.config.ConfigurationChangeException;
import com.bt.platform.web.tools.config.ConfigurationChangeManager;

import java.io.IOException;
import java.util.List;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ConfigurationChangeEventHandler extends AbstractDiagnosticHandler {
    
    private static final String DEFAULT_FORWARD_URL = "../docroot/jsp/platform/configchangemgmt.jsp";

    /**
     * Default page of this handler.
     */
    protected String getDefaultForwardURL() {
        return DEFAULT_FORWARD_URL;
    }

    @Override
    protected void handleGetRequest(HttpServletRequest request,
            HttpServletResponse response) throws ServletException, IOException {
        process(request, response);        
    }

    @Override
    protected void handlePostRequest(HttpServletRequest request,
            HttpServletResponse response) throws ServletException, IOException {
        process(request, response);        
    }
    
    private void process(HttpServletRequest request,
            HttpServletResponse response) throws ServletException, IOException{
        try {
            // An action that matches none of the branches below produces no forward from this
            // handler.
            String action = request.getParameter("action");
            if(StringUtils.isEmpty(action)) {
                setConfigurationChangeAttributes(request, response);        
                forward(request, response, DEFAULT_FORWARD_URL, "");
            }
            else if("commit".equals(action)) {
                String version = request.getParameter("version");
                String description = request.getParameter("description");
                // finalizeChange runs before the attributes are read, so the page shows the
                // committed state; version and description are passed on as given, even when null.
                ConfigurationChangeManager.getInstance().finalizeChange(version, description);
                setConfigurationChangeAttributes(request, response);
                forward(request, response, DEFAULT_FORWARD_URL, "Configuration changes loaded successfully");
            }
            else if("rollback".equals(action)) {
                // Holds every value of the repeated versions parameter, or null when none was
                // sent.
                String[] versions = request.getParameterValues("versions");
                ConfigurationChangeManager.getInstance().rollback(versions);
                setConfigurationChangeAttributes(request, response);
                forward(request, response, DEFAULT_FORWARD_URL, "Configuration changes rolled back successfully");
            }
            else if("updatechangesroot".equals(action)) {
                // A blank changesroot leaves the property unchanged and forwards without loading
                // the change attributes; otherwise /srv/changes becomes /srv/changes/ before it is
                // stored.
                String changesRoot = request.getParameter("changesroot");
                if(!StringUtils.isEmpty(changesRoot)) {
                    // should always end with /
                    if(!changesRoot.endsWith("/") &&
                            !changesRoot.endsWith("\\")) {
                        changesRoot += "/";
                    }                              
                    // The same property name that ConfigEditorHandler reads as its changes root.
                    System.setProperty("changes.root", changesRoot);
                    setConfigurationChangeAttributes(request, response);
                }                
                forward(request, response, DEFAULT_FORWARD_URL, "");
            }
        }
        catch(Exception e) {
            // Catches failures from the manager calls and from attribute loading; the exception
            // message becomes the error text.
            logger.error(e.getMessage(), e);
            error(request, response, e.getMessage(), e);
        }
    }

    /**
     * Exposes the in-progress ChangeLog as changeLog and the earlier ones as previousChanges for
     * the JSP.
     */
    private void setConfigurationChangeAttributes(HttpServletRequest request,
            HttpServletResponse response) throws ConfigurationChangeException {
        ChangeLog changeLog = ConfigurationChangeManager.getInstance().getCurrentChange();
        request.setAttribute("changeLog", changeLog);
        List<ChangeLog> previousChanges = ConfigurationChangeManager.getInstance().getPreviousChanges();
        request.setAttribute("previousChanges", previousChanges);
        
    }
    
}
