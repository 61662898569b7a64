/*
 * Serves a JMX management page that lists registered MBeans, shows the attributes of the chosen
 * one, and lets the user edit or save values. GET and POST both run process. Process first applies
 * an optional flush or update action, then gathers MBean names from three queries, picks the
 * requested bean or the first found, and forwards its attribute descriptions to the JSP. For
 * writes and saves, an ObjectName type key of "DynamicProperty" selects MBeanManager and anything
 * else selects JMXMBeanUtils. For reads, type "Property" selects JMXMBeanUtils and anything else
 * selects MBeanManager.
 */
package com.bt.platform.web.tools.diagnostic.handlers;

import com.bt.platform.services.application.ApplicationMBeanC;
import com.bt.platform.services.config.mbean.MBeanRegistrationTask;
import com.bt.platform.services.utils.jmx.JMXMBeanUtils;
import com.bt.platform.utils.config.MBeanManager;
import com.bt.platform.utils.logger.Logger;

import java.io.IOException;
import java.util.HashSet;
import java.util.Properties;
import java.util.Set;

import javax.management.MBeanAttributeInfo;
import javax.management.ObjectName;
import javax.servlet.RequestDispatcher;
import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class MBeanManagerHandler extends AbstractDiagnosticHandler {

    private static final long serialVersionUID = -3296136625116017452L;

    private static final String DEFAULT_FORWARD_URL = "../docroot/jsp/platform/MBeanManager.jsp";

    private ServletConfig config = null;

    private static Logger logger = Logger.getLogger(MBeanManagerHandler.class);
    
    /**
     * Stays "test" when the static block cannot read the mode, because any Throwable there is
     * ignored; the JSP receives it as "appMode".
     */
    private static String appMode = "test";
    
    static {
        try {
        	appMode = new ApplicationMBeanC().getMode();
		}catch(Throwable e) {    		
		}
    }

    /**
     * Must run before getServletInfo, which dereferences the stored config.
     */
    public void init(ServletConfig config) {
        this.config = config;
    }

    public ServletConfig getServletConfig() {
        return config;
    }

    public String getServletInfo() {
        return config.getServletName();
    }

    @Override
    public void handleGetRequest(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
       process(request, response);
    }

    @Override
    public void handlePostRequest(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
       process(request, response);
    }
    
    /**
     * Process form request
     */
    private void process (HttpServletRequest request, HttpServletResponse response)  throws ServletException, IOException{
    	String updateBeans = request.getParameter("updateBeans");
    	String flushData = request.getParameter("flushData");
    	String mbeanObjName = request.getParameter("mbeanObjName");
    	// A flush takes precedence over an update when both flags are "true".
    	if(flushData != null && flushData.equals("true")) {
    		flushData(mbeanObjName, request, response);
    		// Forwarding an already committed response throws IllegalStateException. A
    		// dynamic-property flush writes nothing, so that case falls through to the page.
    		if(response.isCommitted()) return; // The download is the whole answer.
    	}else if(updateBeans != null && updateBeans.equals("true")) {
    		updateProperties(request, mbeanObjName);
    	}
    	
    	Object[] allMBeans = getAllMBeans();
        if(allMBeans != null && allMBeans.length > 0) {
        	// Without a selection the first array element is shown; the array comes from a
        	// HashSet, so which bean comes first is not fixed.
        	if(mbeanObjName == null) mbeanObjName = allMBeans[0].toString();
        	// A malformed name makes getAttributeInfos throw RuntimeException, and this class does
        	// not catch it.
        	MBeanAttributeInfo[] attributeInfo = getAttributeInfos(mbeanObjName);
        	request.setAttribute("allMBeans", allMBeans);
        	request.setAttribute("attributeInfo", attributeInfo);
        	request.setAttribute("mbeanObjName", mbeanObjName);
        	request.setAttribute("appMode", appMode);
        	RequestDispatcher dispatcher = request.getRequestDispatcher(DEFAULT_FORWARD_URL);
        	dispatcher.forward(request, response);
        }else {
        	// Written directly, without a forward, when all three queries found nothing or failed.
        	response.getWriter().write("<H1>No MBeans Registered.</H1>");
        }
    }
    
    
    /**
     * Get all MBeans. Includes both Static and Dynamic MBeans
     */
    private Object[] getAllMBeans() {
    	// Each source is queried in its own try, so a failing source only logs a warning. The set
    	// drops names returned by more than one query, and the second and third queries both use
    	// the "mbean.objectname.prefix" property. The returned array holds ObjectName instances.
    	Set<ObjectName> mbeans = new HashSet<ObjectName>(16);
    	
    	// Add dynamic mbeans from mbeans.properties 
    	try {
    		String domainName = MBeanRegistrationTask.getMBeanDomain();
			Set<ObjectName> objNames = MBeanManager.queryMBeans(domainName);
			mbeans.addAll(objNames);
    	}catch(Exception e) {
    		logger.warn("Exception in querying dynamic mbeans from mbeans.properties");
    	}
    	
    	// Add dynamic mbeans from startup.properties
    	try {
			String domainName = JMXMBeanUtils.getProperty("mbean.objectname.prefix");
			mbeans.addAll(MBeanManager.queryMBeans(domainName));
    	}catch(Exception e) {
    		logger.warn("Exception in querying dynamic mbeans from startup.properties");
    	}
    	
    	// Add static mbeans
    	try {
    		mbeans.addAll(JMXMBeanUtils.getAllBeans(JMXMBeanUtils.getProperty("mbean.objectname.prefix")));
    	}catch(Exception e) {
    		logger.warn("Exception in querying static mbeans");
    	}
    	
    	return mbeans.toArray();
    }
    
    /**
     * Get all attirbutes of the MBean
     */
    private MBeanAttributeInfo[] getAttributeInfos(String mbeanObjName) {	    
	    try {
	    	ObjectName name = new ObjectName(mbeanObjName);
	    	String type = name.getKeyProperty("type");
	    	// Reads are routed on type "Property", not on "DynamicProperty" as writes are.
	    	if(type != null && type.equals("Property")) {
	    		return JMXMBeanUtils.getAttributesInfo(mbeanObjName);
	    	}else {
	    		return MBeanManager.getAttributes(name);
	    	}
	    }catch(Exception e) {
	    	logger.error("Exception forming objectName:" + mbeanObjName);
	    	throw new RuntimeException(e);
	    }
    }
    
	/**
	 * Update properties that have been edited by the user
	 */
	private void updateProperties(HttpServletRequest request, String mbeanObjName) throws ServletException {
	   String nProperties = request.getParameter("nProperties");
	   // A missing or non-numeric "nProperties" makes this throw NumberFormatException outside the
	   // try, so the error leaves the method. Rows are indexed 0 to n-1 through the parameters
	   // updateRequiredN, attributeNameN and attributeValueN. For example, with nProperties=2 and
	   // only updateRequired1=true, only attributeName1 is set, to attributeValue1.
	   int iTotalProperties = new Integer(nProperties).intValue();
	   String updateRequired = null;
	   String attributeName = null;
	   String attributeValue = null;
	   
	   try {
		   ObjectName name = new ObjectName(mbeanObjName);
		   String type = name.getKeyProperty("type");
		   boolean isDynamicProperty = "DynamicProperty".equals(type);
		   for(int iProperty = 0; iProperty < iTotalProperties; iProperty++) {
			   updateRequired = request.getParameter("updateRequired" + iProperty);
			   if(updateRequired != null && updateRequired.equals("true")) {
				   attributeName = request.getParameter("attributeName" + iProperty);
				   attributeValue = request.getParameter("attributeValue" + iProperty);
				   if(isDynamicProperty) {
					   MBeanManager.setAttribute(name, attributeName, attributeValue);
				   }else {
					   JMXMBeanUtils.setAttribute(mbeanObjName, attributeName, attributeValue);
				   }
			   }
		   }
	   }catch(Exception e) {
	   	   // The first failure stops the remaining rows, and writes already made stay applied; the
	   	   // message reaches the page as "errorMessage".
	   	   logger.error("Exception in updating properties", e);
	   	   request.setAttribute("errorMessage", "Exception in updating properties: " + e);
	   }
	}
	
	/**
	 * Flush changes in runtime properties to file and stream it
	 */
	private void flushData(String mbeanObjName, HttpServletRequest request, HttpServletResponse response)  throws IOException{
		try {
		   ObjectName name = new ObjectName(mbeanObjName);
		   String type = name.getKeyProperty("type");
		   boolean isDynamicProperty = "DynamicProperty".equals(type);
		   // A dynamic bean is saved by MBeanManager.store and nothing goes into the response, so
		   // process goes on to render the page.
		   if(isDynamicProperty) {
		   	   MBeanManager.store(name);
		   }else {
		   	   // Otherwise the bean's properties are sent as a download; closing the stream
		   	   // commits the response, and process checks for that.
		   	   response.setHeader("Content-Disposition", "attachment;filename=MBeanManager.properties");
	           response.setContentType("application/text");
	           ServletOutputStream fileOut = response.getOutputStream();
		       Properties props = JMXMBeanUtils.flushData(mbeanObjName);
		       props.store(fileOut, null);
		       fileOut.close();
		   }
		} catch(Exception e){
			// Errors are only logged, including the NullPointerException ObjectName throws for a
			// null name.
			logger.error("Exception in flushing property file changes", e);
		}
	}

	

    /**
     * @see com.bt.platform.web.tools.diagnostic.handlers.AbstractDiagnosticHandler#getLogger()
     */
    @Override
    protected Logger getLogger() {
        return logger;
    }

    /**
     * @see com.bt.platform.web.tools.diagnostic.handlers.AbstractDiagnosticHandler#getDefaultForwardURL()
     */
    @Override
    protected String getDefaultForwardURL() {
        // Same page that process forwards to.
        return DEFAULT_FORWARD_URL;
    }
}
