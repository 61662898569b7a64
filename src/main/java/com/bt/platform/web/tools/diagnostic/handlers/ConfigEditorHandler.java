/*
 * Serves the configuration editor for GET and POST alike, choosing a path from request parameters:
 * show the list page, load or save a file in the editor, export a whole database scheme to the
 * file store, or store submitted XML in a database scheme. Saved XML is unmarshalled with
 * CastorUtils, written through ConfigurationStoreFactory stores and then passed to
 * updateConfiguration, which reloads a repository or records a change-log entry. Install and
 * changes roots are resolved from parameters or system properties and written back as system
 * properties, so later requests inherit them. Every forward, including the error page, goes
 * through the overridden forward.
 */
package com.bt.platform.web.tools.diagnostic.handlers;

import com.bt.platform.services.capability.CapabilityDefinitionMBean;
import com.bt.platform.services.capability.CapabilityManager;
import com.bt.platform.services.config.ConfigurationDefinition;
import com.bt.platform.services.config.ConfigurationStoreException;
import com.bt.platform.services.config.ConfigurationStoreFactory;
import com.bt.platform.services.config.InvalidConfigurationException;
import com.bt.platform.services.process.config.ProcessDefinition;
import com.bt.platform.services.process.impl.ProcessManager;
import com.bt.platform.services.rules.RuleDefinition;
import com.bt.platform.services.rules.utils.RuleRepositoryCache;
import com.bt.platform.services.utils.xml.castor.CastorUtils;
import com.bt.platform.utils.logger.Logger;
import com.bt.platform.utils.utilities.FileUtils;
import com.bt.platform.utils.utilities.StringUtils;
import com.bt.platform.web.tools.config.ChangeLogEntry;
import com.bt.platform.web.tools.config.ConfigurationChangeException;
import com.bt.platform.web.tools.config.ConfigurationChangeManager;
import com.bt.platform.web.tools.config.ConfigurationType;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.StringReader;
import java.util.List;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/*
 * This class is called when the edit link is clicked in the configuration list .This handlers
 * deserializes the content of the file to object. It sets these objects in the request, so that
 * these can be further accessed by the JSP.
 */
public class ConfigEditorHandler extends AbstractDiagnosticHandler {

    private static final long serialVersionUID = 387815933636284242L;

    private static final String DEFAULT_FORWARD_URL = "../docroot/jsp/platform/configlist.jsp";

    private static final String DEFAULT_EDITOR_URL = "../docroot/jsp/platform/configEditor.jsp";

    /**
     * The dbrule and dbprocess values select database stores and also prefix the reload key in
     * updateConfiguration. FILESTORE_SCHEME selects the file store used for exports and UpdateFS
     * copies.
     */
    public static final String DBSTORE_SCHEME_RULE = "dbrule";

    public static final String DBSTORE_SCHEME_PROCESS = "dbprocess";

    /**
     * Static logger that hides the inherited instance field; the getLogger override makes the base
     * class's error and forward log through it as well.
     */
    private static Logger logger = Logger.getLogger(ConfigEditorHandler.class);

    public static final String FILESTORE_SCHEME = "file";

    public static final String SCHEME_ATTR = "scheme";

    /**
     * System property names read as fallbacks and overwritten whenever a request resolves a root.
     */
    private static final String PROPERTIES_ROOT_PROPERTY = "install.root";

    private static final String CHANGES_ROOT_PROPERTY = "changes.root";

    /**
     * Scheme values that updateConfiguration accepts for file-based definitions; FILE_ANY is used
     * when the editor sends no scheme.
     */
    public static final String FILE_STORE_PROCESS = "fileproc";

    public static final String FILE_STORE_RULE = "filerule";

    public static final String FILE_STORE_EVENT = "fileevent";

    public static final String FILE_STORE_XML_MAPPING = "xmlmapping";

    public static final String FILE_ANY = "anyfile";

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
            HttpServletResponse response) throws ServletException, IOException {

        String configLocation = request.getParameter("configLocation");

        // With no configLocation only the list page is shown, and any configType filter is kept so
        // that forward can load the matching definition locations.
        if (StringUtils.isEmpty(configLocation)) {

            String cfgType = request.getParameter("configType");

            if (!StringUtils.isEmpty(cfgType)) {
                request.setAttribute("configType", cfgType);
            }
            forward(request, response, DEFAULT_FORWARD_URL);
            return;
        }

        // from editor window
        if ("EditFile".equals(request.getParameter("EditFile"))) {
            // The editor page marks its submissions with EditFile=EditFile; such requests read or
            // write files under the install root.
            processFileEditRequest(request, response);
        }
        // from configuration list
        else {

            // Is this URL being invoked to export the database
            // definition into the file system.
            if (request.getParameter("ExportAllRules") != null) {
                // ExportAllRules or ExportAllProc, with any value, selects a bulk export. These
                // are checked before the XML validation below, so exports need no configXML.
                exportDBtoFile(request, response, DBSTORE_SCHEME_RULE);
            } else if (request.getParameter("ExportAllProc") != null) {
                exportDBtoFile(request, response, DBSTORE_SCHEME_PROCESS);
            } else {

                String xmlContent = request.getParameter("configXML");

                // Rejects missing or whitespace-only XML, and a whitespace-only configLocation,
                // before anything is unmarshalled.
                if ((xmlContent == null || xmlContent.trim().equals(""))
                        || (configLocation == null || configLocation.trim()
                                .equals(""))) {

                    error(request, response,
                            "Invalid request, configLocation or "
                                    + "XML content is empty.", null);

                } else {
                    processDBEditRequest(request, response);
                }
            }
        }
    }

    /**
     * Loads a file for editing when configXML is absent and otherwise saves the submitted XML. A
     * save passes the change to updateConfiguration under the given scheme; if UpdateDB is
     * present, it also stores the XML in the matching database store and reloads it there. The
     * request ends on the editor page, on the list page with a success message, or on the error
     * page.
     */
    private void processFileEditRequest(HttpServletRequest request,
            HttpServletResponse response) {

        FileWriter fw = null;

        String configLocation = request.getParameter("configLocation");

        // Backslashes become forward slashes, so a location written as conf\rules\a.xml is turned
        // into conf/rules/a.xml before it is joined to the root.
        configLocation = configLocation.replace('\\', '/');

        String configXML = request.getParameter("configXML");

        String scheme = request.getParameter(SCHEME_ATTR);

        // installRoot comes from ui. If not from UI, from system.properties
        String installRoot = request.getParameter("installroot");
        // Precedence is a non-empty installroot parameter first, then the install.root property;
        // with neither, the request ends on the error page.
        if (StringUtils.isEmpty(installRoot)) {
            installRoot = System.getProperty(PROPERTIES_ROOT_PROPERTY);
        }

        if (installRoot == null) {
            error(request, response, "install root not known", null);
            return;
        }

        // changesRoot comes from ui. If not from UI, from system.properties
        String changesRoot = request.getParameter("changesroot");
        // Same precedence for the changes root, but a missing value is not an error and is
        // defaulted below.
        if (StringUtils.isEmpty(changesRoot)) {
            changesRoot = System.getProperty(CHANGES_ROOT_PROPERTY);
        }

        // installRoot does not end with "\\" is handled.
        if (!installRoot.endsWith("/") && !installRoot.endsWith("\\")) {
            // A trailing separator is ensured, so /srv/app becomes /srv/app/ and the location can
            // be appended directly.
            installRoot += "/";
        }

        // Without a changes root the default sits under the install root, for example
        // /srv/app/changes/.
        if (StringUtils.isEmpty(changesRoot)) {
            // default to the changes directory under installRoot
            changesRoot = installRoot + "changes/";
        } else {
            // changesRoot does not ends with "\\" is handled.
            if (!changesRoot.endsWith("/") && !changesRoot.endsWith("\\")) {
                changesRoot += "/";
            }
        }

        // The resolved roots become JVM-wide system properties, which later requests and forward
        // read back.
        System.setProperty(PROPERTIES_ROOT_PROPERTY, installRoot);
        System.setProperty(CHANGES_ROOT_PROPERTY, changesRoot);

        // The location is appended to the root as it stands: root /srv/app/ and location
        // conf/a.xml give /srv/app/conf/a.xml.
        String absoluteFileName = installRoot + configLocation;
        try {
            // no XML submitted: load the file under the install root and show it in the editor
            if (configXML == null) {
                File file = new File(absoluteFileName);
                // The file is read only if it is a readable regular file and passes
                // FileUtils.isWithin against the install root; otherwise the error page names the
                // attempted path.
                if (file.isFile() && file.canRead() && FileUtils.isWithin(new File(installRoot), file)) {
                    String xml = FileUtils.readFileAsString(absoluteFileName);
                    // escape existing entities so they survive the editor page
                    xml = xml.replaceAll("&amp;", "&amp;amp;");
                    xml = xml.replaceAll("&gt;", "&amp;gt;");
                    xml = xml.replaceAll("&lt;", "&amp;lt;");
                    // These attributes carry the form state to the editor page, so its submission
                    // comes back here as a save request.
                    request.setAttribute("EditFile", "EditFile");

                    request.setAttribute("configXML", xml);
                    request.setAttribute("installroot", installRoot);
                    request.setAttribute("configLocation", configLocation);
                    request.setAttribute(SCHEME_ATTR, scheme);
                    forward(request, response, DEFAULT_EDITOR_URL);
                } else {
                    error(request, response, "Cannot read from location "
                            + absoluteFileName, null);
                }
            } else {

                // The file-level change goes to updateConfiguration first, and a blank scheme
                // falls back to FILE_ANY.
                if (!StringUtils.isEmpty(scheme)) {
                    updateConfiguration(configLocation, configXML, scheme, false);
                } else {
                    updateConfiguration(configLocation, configXML, FILE_ANY,
                            false);
                }

                // UpdateDB, with any value, also pushes the XML to a database store. Only process
                // and rule definitions qualify; anything else yields 'The xml is not valid.' after
                // the file-level update above has already run.
                if (request.getParameter("UpdateDB") != null) {

                    StringReader reader = new StringReader(configXML);
                    ConfigurationDefinition configObj = (ConfigurationDefinition) CastorUtils
                            .unmarshal(reader);

                    if ((configObj instanceof ProcessDefinition)
                            || (configObj instanceof RuleDefinition)) {

                        // Name and location URL are both set to the location, matching the key
                        // passed to storeConfiguration.
                        configObj.setName(configLocation);
                        configObj.setLocationUrl(configLocation);

                        // The database scheme follows the unmarshalled type: a RuleDefinition goes
                        // to dbrule and a ProcessDefinition to dbprocess, and the runtime is then
                        // reloaded under that same scheme.
                        String dbscheme = (configObj instanceof RuleDefinition) ? DBSTORE_SCHEME_RULE
                                : DBSTORE_SCHEME_PROCESS;

                        ConfigurationStoreFactory
                                .getInstance()
                                .getConfigurationStore(dbscheme)
                                .storeConfiguration(configLocation, configObj);

                        updateConfiguration(configLocation, configXML, dbscheme,
                                false);
                    } else {
                        error(request, response,
                                "The xml is not valid.", null);
                        return;
                    }

                }

                forward(request, response, DEFAULT_FORWARD_URL, "Configuration updated successfully");
            }

        } catch (ConfigurationStoreException ce) {
            // Checked store and configuration failures show a load/save message. Any other
            // Throwable, such as a ClassCastException from the cast above, shows the generic
            // internal error.
            error(request, response, "Error in loading/saving the configuration", ce);
        } catch (InvalidConfigurationException e) {
            error(request, response, "Error in loading/saving the configuration", e);
        } catch (Throwable t) {
            error(request, response, "Internal error", t);
        } finally {
            try {
                if (fw != null)
                    fw.close();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Transfers the definition from the configuration store (DB) onto the file
     * system. This method is invoked when the user explicitly requests it.
     * 
     * @param request
     * @param response
     * @param scheme
     */
    private void exportDBtoFile(HttpServletRequest request,
            HttpServletResponse response, String scheme) {
        // Each definition from the database store is written to the file store under its own name,
        // in list order. An empty list just returns to the list page. A failure stops the loop,
        // leaves the earlier writes in place and shows the error page.
        try {
            List<ConfigurationDefinition> configList = ConfigurationStoreFactory
                    .getInstance().getConfigurationStore(scheme)
                    .loadConfigurations();
            ConfigurationDefinition configDef = null;
            for (int i = 0; i < configList.size(); i++) {
                configDef = configList.get(i);

                ConfigurationStoreFactory.getInstance()
                        .getConfigurationStore(FILESTORE_SCHEME)
                        .storeConfiguration(configDef.getName(), configDef);
            }
            forward(request, response, DEFAULT_FORWARD_URL);

        } catch (ConfigurationStoreException cse) {
            error(request, response, "Unable to export data to filesystem.",
                    cse);
        }

    }

    /**
     * Stores XML submitted from the configuration list in the store named by the scheme parameter,
     * and also in the file store when UpdateFS is present. It then notifies the runtime through
     * updateConfiguration.
     */
    private void processDBEditRequest(HttpServletRequest request,
            HttpServletResponse response) {
        String xmlContent = request.getParameter("configXML");
        String configLocation = request.getParameter("configLocation");
        configLocation = configLocation.replace('\\', '/');
        StringReader reader = new StringReader(xmlContent);
        // Unmarshalling comes before the install root is resolved; a null result is rejected
        // below.
        ConfigurationDefinition configObj = (ConfigurationDefinition) CastorUtils
                .unmarshal(reader);

        String installRoot = request.getParameter("installroot");
        if (StringUtils.isEmpty(installRoot)) {
            installRoot = System.getProperty(PROPERTIES_ROOT_PROPERTY);
        }

        // Unlike the file-edit path, a missing install root is allowed here. Within this method
        // the root only updates the system property that forward reads.
        if (installRoot != null) {
            // installRoot does not end with "\\" is handled.
            if (!installRoot.endsWith("/") && !installRoot.endsWith("\\")) {
                installRoot += "/";
            }
            System.setProperty(PROPERTIES_ROOT_PROPERTY, installRoot);
        }

        if (configObj == null) {
            error(request, response, "The xml is not valid.", null);
            return;
        }

        String scheme = request.getParameter("scheme");

        configObj.setLocationUrl(configLocation);
        configObj.setName(configLocation);

        try {
            // The primary store is written first, then the optional file copy, then the runtime
            // update. A failure at any step skips the later ones and shows the error page, while
            // earlier writes remain.
            ConfigurationStoreFactory.getInstance()
                    .getConfigurationStore(scheme)
                    .storeConfiguration(configLocation, configObj);

            // if UpdateFS clicked then update the FileSystem repository also
            if (request.getParameter("UpdateFS") != null) {
                ConfigurationStoreFactory.getInstance()
                        .getConfigurationStore(FILESTORE_SCHEME)
                        .storeConfiguration(configLocation, configObj);
            }

            updateConfiguration(configLocation, xmlContent, scheme, false);

            forward(request, response, DEFAULT_FORWARD_URL);
        } catch (ConfigurationStoreException e) {
            error(request, response,
                    "Unable to persist Configuration definition.", e);
        } catch (InvalidConfigurationException e) {
            error(request, response,
                    "Unable to persist Configuration definition.", e);
        } catch (ConfigurationChangeException e) {
            // The exception's own message is what the user sees.
            error(request, response, e.getMessage(), e);
        }

    }

    /**
     * Under the covers reloads the definition in the run-time.
     * 
     * @param configLocation
     * @param content
     * @param scheme
     * @throws InvalidConfigurationException
     * @throws ConfigurationChangeException
     */
    private void updateConfiguration(String configLocation, String content,
            String scheme, boolean isLoadAll) 
            throws InvalidConfigurationException, ConfigurationChangeException {

        if (logger.isInfoEnabled()) {
            if (isLoadAll) {
                logger.info("Updating all configurations for scheme : "
                        + scheme);
            } else {
                logger.info("Updating configuration : " + configLocation);
            }
        }

        // scheme must be non-null, because it is dereferenced in this first comparison.
        if (scheme.equals(DBSTORE_SCHEME_RULE)) {
            StringBuilder buffer = new StringBuilder();
            buffer.append(scheme);
            buffer.append("://");
            buffer.append(configLocation);
            RuleRepositoryCache.getInstance().reload(buffer.toString());

        } else if (scheme.equals(DBSTORE_SCHEME_PROCESS)) {
            StringBuilder buffer = new StringBuilder();
            buffer.append(scheme);
            buffer.append("://");
            buffer.append(configLocation);
            ProcessManager.getInstance().reloadRepository(buffer.toString());

        } else if (scheme.equals(FILE_STORE_EVENT)) {
            if (isLoadAll) {
                CapabilityManager.getInstance().reloadEventDefinitions();
            } else {
                ChangeLogEntry logEntry = new ChangeLogEntry(configLocation,
                        ConfigurationType.EVENT_DEFINITION);
                ConfigurationChangeManager.getInstance().addChangeLogEntry(
                        logEntry, content);
            }

        } else if (scheme.equals(FILE_STORE_PROCESS)) {
            if (isLoadAll) {
                ProcessManager.getInstance().reloadRepository(null);
            } else {
                ChangeLogEntry logEntry = new ChangeLogEntry(configLocation,
                        ConfigurationType.PROCESS_DEFINITION);
                ConfigurationChangeManager.getInstance().addChangeLogEntry(
                        logEntry, content);
            }

        } else if (scheme.equals(FILE_STORE_RULE)) {
            if (isLoadAll) {
                RuleRepositoryCache.getInstance().reload();
            } else {
                ChangeLogEntry logEntry = new ChangeLogEntry(configLocation,
                        ConfigurationType.RULE_DEFINITION);
                ConfigurationChangeManager.getInstance().addChangeLogEntry(
                        logEntry, content);
            }

        } else if (scheme.equals(FILE_STORE_XML_MAPPING)) {
            ChangeLogEntry logEntry = new ChangeLogEntry(configLocation,
                    ConfigurationType.XML_MAPPING_DEFINITION);
            ConfigurationChangeManager.getInstance().addChangeLogEntry(
                    logEntry, content);

        } else {
            throw new InvalidConfigurationException("No configuration type for the scheme " + scheme, null);
        }

    }

    /**
     * Default page of this handler.
     */
    @Override
    protected String getDefaultForwardURL() {
        return DEFAULT_FORWARD_URL;
    }

    @Override
    protected Logger getLogger() {
        return logger;
    }
    
    /**
     * if FILE_STORE_PROCESS: store the process def locations in the request object;
     * if FILE_STORE_EVENT: store the event def locations in the request object.
     * @param request
     * @param response
     * @param url
     * @param message
     */
    @Override
    protected void forward(HttpServletRequest request,
            HttpServletResponse response, String url, String message) {
    	
		// This runs for every forward, error() included, so the target page always sees the
		// install root when the property is set.
		String installRoot = System.getProperty(PROPERTIES_ROOT_PROPERTY);
		if (installRoot != null) {
			request.setAttribute("installroot", installRoot);
		}
    
    	String cfgType = request.getParameter("configType");
    	// stores configType attr in request
    	request.setAttribute("configType", cfgType);
    	
    	// Only fileproc and fileevent add a configLocations list, and only when that list is
    	// non-empty; other types leave the attribute unset.
    	if (FILE_STORE_PROCESS.equals(cfgType)) {
    		List<String> processDefLocs = getProcessDefinitionLocations();
    		if (processDefLocs != null && processDefLocs.size() > 0) {
    			request.setAttribute("configLocations", processDefLocs);
    		}
    	} else if (FILE_STORE_EVENT.equals(cfgType)) {
    		List<String> eventDefLocs = getEventDefinitionLocations();
    		if (eventDefLocs != null && eventDefLocs.size() > 0) {
    			request.setAttribute("configLocations", eventDefLocs);
    		}
    	}
    	
    	super.forward(request, response, url, message);
    }
    
    /**
     * Both lookups read from the capability definition MBean. On any Throwable they log it and
     * return null, which forward treats like an empty list.
     */
    private List<String> getEventDefinitionLocations() {
    	List<String> eventDefLocs = null;
    	try {
    		CapabilityDefinitionMBean mBean = CapabilityManager.getInstance().getCapabilityDefinition();
    		eventDefLocs = mBean.getEventDefinition();
		} catch (Throwable e) {
			logger.error(e.getMessage(), e);
		}
    	return eventDefLocs;
    }
    
    private List<String> getProcessDefinitionLocations() {
    	List<String> processDefLocs = null;
    	
    	try {
			CapabilityDefinitionMBean mBean = CapabilityManager.getInstance().getCapabilityDefinition();
			processDefLocs = mBean.getProcessDefinitions(); 
		} catch (Throwable e) {
			logger.error(e.getMessage(), e);
		}
    	return processDefLocs;
    }
}
