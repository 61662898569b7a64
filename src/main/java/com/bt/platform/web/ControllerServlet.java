/*
 * Boots the web platform when the servlet container starts it, then sends every GET and POST to
 * one shared request processor. init stores server information in the servlet context and runs
 * startup tasks, first those named by the "startup" init parameter, then those from the
 * startup-task MBean. It then loads the event handler configuration from XML, builds the request
 * processor and stores it in the servlet context. process reads that processor back from the
 * context, so init must finish before any request is served. A version banner built from the jar
 * manifests is logged last.
 */
package com.bt.platform.web;

import com.bt.platform.domain.application.ApplicationServerInfoC;
import com.bt.platform.domain.model.Entity;
import com.bt.platform.services.Service;
import com.bt.platform.services.Task;
import com.bt.platform.utils.config.AbstractPropertyDescriptorMBean;
import com.bt.platform.utils.config.server.ServerMBean;
import com.bt.platform.utils.config.server.ServerMBeanC;
import com.bt.platform.utils.logger.Logger;
import com.bt.platform.utils.utilities.StringUtils;
import com.bt.platform.web.xml.XMLUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ControllerServlet extends HttpServlet {
    private static Logger logger = Logger.getLogger(ControllerServlet.class);

    /**
     * Context attribute name under which the request processor is stored; the same string is read
     * as an init parameter naming the processor class.
     */
    private static final String REQUEST_PROCESSOR = "com.bt.platform.REQUESTPROCESSOR";

    private static final String APPLICATION_SERVER_INFO = "com.bt.platform.APPLICATION_INFO";

    /**
     * Init parameter giving the web-app resource path of the event mapping XML;
     * DEFAULT_HANDLER_CONFIG_LOC is tried when it is absent or not found.
     */
    private static final String EVENT_MAPPING_CONFIG = "eventMappingConfig";

    private static final String DEFAULT_HANDLER_CONFIG_LOC = "/WEB-INF/event-mapping-config.xml";

    /**
     * Mapping file that XMLUtils.unmarshal uses to turn the event mapping XML into an
     * EventHandlerConfig.
     */
    private static final String HANDLER_MAPPING_FILE_PATH = "platform/castor/eventhandler-mappings.xml";

    /**
     * Static, so every servlet instance shares it; its property values name extra startup task
     * classes.
     */
    private static StartupTaskMBean startupTaskMBean = new StartupTaskMBean();

    @Override
	public void init(ServletConfig config) throws ServletException {
		super.init(config);

		initializeApplication(config);
		String configLoc = config.getInitParameter(EVENT_MAPPING_CONFIG);
		String startupClassList = config.getInitParameter("startup");
		String[] startUpClasses = null;
		// Tasks named in the init parameter run before those listed by the MBean.
		if (startupClassList != null) {
			startUpClasses = StringUtils.toStringArray(startupClassList);
			executeStartupTasks(startUpClasses);
		}
		startUpClasses = startupTaskMBean.getStartupTaskNames();
		for (int i = 0; i < startUpClasses.length; i++) {
			String startUpClass = startUpClasses[i];
			// Each MBean value may list several class names, split as the init parameter is.
			executeStartupTasks(StringUtils.toStringArray(startUpClass));
		}
		EventHandlerConfig eventHandlerConfig = parseHandlerConfig(config, configLoc);
		// The servlet config is attached after parsing because it does not come from the XML.
		eventHandlerConfig.setServletConfig(config);
		// An init parameter, when present, overrides the processor class named in the XML.
		String requestProcessorClass = config.getInitParameter(REQUEST_PROCESSOR);
		if (requestProcessorClass == null) {
			requestProcessorClass = eventHandlerConfig.getRequestProcessorClass();
		}
		SimpleRequestProcessor rp = null;
		// A null name, an unloadable class, or a class that is not a SimpleRequestProcessor all
		// fall back to SimpleRequestProcessor instead of failing startup.
		try {
			rp = (SimpleRequestProcessor) Class.forName(requestProcessorClass).newInstance();
		} catch (Exception e) {
			rp = new SimpleRequestProcessor();
		}
		rp.init(eventHandlerConfig);
		// Published only after rp.init, so process never reads a processor that has not been
		// initialized.
		config.getServletContext().setAttribute(REQUEST_PROCESSOR, rp);

		logger.info("Platform initialized");
		logger.info("===================================Version===================================");
		System.out.println("===================================Version===================================");
		// Title and version come from the manifest of the package holding the named class; when
		// absent, the fallbacks give for example "Platform-services:dev".
		Package pkg = Service.class.getPackage();
		String title = pkg.getImplementationTitle();
		String version = pkg.getImplementationVersion();
		String versionInfo = (title != null ? title : "Platform-services") + ":" + (version != null ? version : "dev");
		logger.info(versionInfo);
		System.out.println(versionInfo);
		pkg = getClass().getPackage();
		title = pkg.getImplementationTitle();
		version = pkg.getImplementationVersion();
		versionInfo = (title != null ? title : "Platform-web") + ":" + (version != null ? version : "dev");
		logger.info(versionInfo);
		System.out.println(versionInfo);
		pkg = Entity.class.getPackage();
		title = pkg.getImplementationTitle();
		version = pkg.getImplementationVersion();
		versionInfo = (title != null ? title : "Platform-domain") + ":" + (version != null ? version : "dev");
		logger.info(versionInfo);
		pkg = Logger.class.getPackage();
		title = pkg.getImplementationTitle();
		version = pkg.getImplementationVersion();
		versionInfo = (title != null ? title : "Platform-utils") + ":" + (version != null ? version : "dev");
		logger.info(versionInfo);
		System.out.println(versionInfo);
		logger.info("=============================================================================");
		System.out.println("=============================================================================");
	}

	@Override
	protected void doGet(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException {
		process(req, res);
	}

	@Override
	protected void doPost(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException {
		process(req, res);
	}

    private void process(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException {
        try {
            // getSession() creates a session when the request has none; the processor comes from
            // the servlet context that init filled.
            SimpleRequestProcessor rp = (SimpleRequestProcessor) req.getSession().getServletContext().getAttribute(REQUEST_PROCESSOR);
            rp.process(req, res);
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            throw new ServletException(e);
        }
    }
    
    private EventHandlerConfig parseHandlerConfig(ServletConfig config, String configLoc) {

        InputStream is = null;

        // An exception from a null or bad configLoc is swallowed, so the default path is tried
        // next.
        try {
            is = config.getServletContext().getResourceAsStream(configLoc);
        } catch (Exception e) {
        }

        if (is == null) {
            is = config.getServletContext().getResourceAsStream(DEFAULT_HANDLER_CONFIG_LOC);
        }

        if (is != null) {
            InputStreamReader reader = new InputStreamReader(is);
            try {
                // The reader is closed in finally even when unmarshalling throws.
                return (EventHandlerConfig) XMLUtils.unmarshal(HANDLER_MAPPING_FILE_PATH, reader);
            } finally {
                try {
                    reader.close();
                } catch (IOException e) {
                    // closing a resource that was read in full
                }
            }
        }

        // Reached only when neither resource exists: the result is an EventHandlerConfig with no
        // mappings set.
        return new EventHandlerConfig();
    }
    
    private void initializeApplication(ServletConfig config) {

        // Reads host, ports and domain from the server MBean and publishes them together as one
        // ApplicationServerInfoC under APPLICATION_SERVER_INFO.
        ServerMBean serverMBean = new ServerMBeanC("config.ServerMBean", "platform.server.ServerMBean", Thread.currentThread().getContextClassLoader());
        ApplicationServerInfoC c = new ApplicationServerInfoC(serverMBean.getListenHost(), serverMBean.getListenPort(), serverMBean.getSecureListenPort(), serverMBean.getApplicationDomain());
        config.getServletContext().setAttribute(APPLICATION_SERVER_INFO, c);
    }
    
    /**
     * Loads each class through the thread context class loader, instantiates it and calls
     * execute(null). A failure is logged and the loop moves on, so one bad task stops neither the
     * others nor init. A null array is ignored.
     */
    protected void executeStartupTasks(String[] startUpTasks) {

        if (startUpTasks == null)
            return;
        for (int i = 0; i < startUpTasks.length; i++) {

            if(logger.isInfoEnabled()) {
                logger.info("Loading startup task : " + startUpTasks[i]);
            }
            Task task = null;
            try {
                task = (Task) Class.forName(startUpTasks[i], true, Thread.currentThread().getContextClassLoader()).newInstance();

                task.execute(null);
            } catch (Exception e) {
                // task is still null in this message when loading or instantiation failed.
                logger.error("Exception in executing startup :" + task, e);
            }
        }
    }

    
    /**
     * Supplies startup task class names from its properties; only the property values are used,
     * the keys are ignored.
     */
    static class StartupTaskMBean extends AbstractPropertyDescriptorMBean {
        
        public StartupTaskMBean() {
            
            super("config.startuptask", "platform.config.startuptask");
        }                
        
        public String[] getStartupTaskNames()
        {
            Set keys  = getPropertyKeys();
            List  taskClassNames = new ArrayList(8);
            if(keys != null)
            {    
                Iterator iter = keys.iterator();
                while(iter.hasNext()) 
                {                               
                    String className = getProperty((String)iter.next(), null);
                    // Keys with no value are skipped; the order follows the key set's iteration
                    // order.
                    if(className != null)
                    {    
                        taskClassNames.add(className);
                    }
                }    
            }    
            return (String[])taskClassNames.toArray(new String[0]);
        }
        
    }
    
}
