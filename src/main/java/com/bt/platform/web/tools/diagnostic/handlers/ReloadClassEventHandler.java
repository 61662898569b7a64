/*
 * Accepts a multipart POST of compiled class files and redefines the matching classes in the
 * running JVM through InstrumentationUtils, then forwards to the hotswap JSP with an IsFailed
 * request attribute. Each file part is read with Javassist only to learn its class name. That
 * class is then loaded through the thread's context class loader and paired with the part's raw
 * bytes in a ClassDefinition. All definitions are passed to the redefinition in one call, and GET
 * requests are rejected by throwing.
 */
package com.bt.platform.web.tools.diagnostic.handlers;

import com.bt.platform.utils.tools.instrument.InstrumentationUtils;

import java.io.DataInputStream;
import java.io.IOException;
import java.lang.instrument.ClassDefinition;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javassist.bytecode.ClassFile;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;
import org.apache.commons.fileupload.servlet.ServletFileUpload;

public class ReloadClassEventHandler extends AbstractDiagnosticHandler
{
	private static final String DEFAULT_URL = "/docroot/jsp/platform/hotswap.jsp";

	/**
	 * @see com.bt.platform.web.tools.diagnostic.handlers.AbstractDiagnosticHandler#getDefaultForwardURL()
	 */
	protected String getDefaultForwardURL()
	{
		return DEFAULT_URL;
	}

	/**
	 * @see com.bt.platform.web.tools.diagnostic.handlers.AbstractDiagnosticHandler#handlePostRequest(javax.servlet.http.HttpServletRequest, javax.servlet.http.HttpServletResponse)
	 */
	protected void handlePostRequest(HttpServletRequest request,
			HttpServletResponse response) throws ServletException, IOException
	{
		process(request, response);
	}

	/**
	 * @see com.bt.platform.web.tools.diagnostic.handlers.AbstractDiagnosticHandler#handleGetRequest(javax.servlet.http.HttpServletRequest, javax.servlet.http.HttpServletResponse)
	 */
	protected void handleGetRequest(HttpServletRequest request,	HttpServletResponse response) throws	ServletException, IOException
	{
		throw new UnsupportedOperationException("Get method not supported");
	}
	
  private void process(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException
  {
    DiskFileItemFactory factory = new DiskFileItemFactory();
    ServletFileUpload upload = new ServletFileUpload(factory);
    try
    {
      // Parts are buffered through the DiskFileItemFactory, and any parse error falls to the catch
      // below, which sets IsFailed to true.
      List list = upload.parseRequest(request);
      Iterator iter = list.iterator();
      List classDefs = new ArrayList(8);
      while (iter.hasNext())
      {
        FileItem fileItem = (FileItem) iter.next();
        // Plain form fields are skipped, so only uploaded file parts are treated as class files.
        if (!fileItem.isFormField())
        {
          DataInputStream in = null;
          try
          {
            in = new DataInputStream(fileItem.getInputStream());
            // The parsed ClassFile is used only for its name; the bytes given to the redefinition
            // come from fileItem.get() below, not from this stream.
            ClassFile classFile = new ClassFile(in);
            String className = classFile.getName();
            if (logger.isDebugEnabled())
            {
              logger.debug("Uploaded class: "+ className);
            }
            // Passing true runs the static initializer if the class is not yet initialized; a name
            // the context loader cannot resolve throws and fails the whole upload.
            Class clazz = Class.forName(className, true, Thread.currentThread().getContextClassLoader());
            ClassDefinition classDef = new ClassDefinition(clazz, fileItem.get());
            classDefs.add(classDef);
          }
          finally
          {
            // The stream stays null when getInputStream itself threw, so the close is guarded.
            if (in != null)
            {
              in.close();
            }
            //release the uploaded item's storage
            fileItem.delete();
          }
        }
      }
      // An upload with no file parts skips redefinition but is still reported as a success.
      if (classDefs.size()>0)
      {
        InstrumentationUtils.redefineClasses(classDefs);
      }
      if (logger.isDebugEnabled())
      {
        logger.debug("Class reload successful");
      }
      // Reached only when every part was parsed and the redefinition returned without throwing.
      request.setAttribute("IsFailed", false);
    }
    
    catch (Exception e)
    {
    	request.setAttribute("IsFailed", true);
    	logger.error("Exception in reloading classes", e);    	
    }
    finally
    {
    	// Forwarding in finally sends both the success and the failure outcome to the same page.
    	request.getRequestDispatcher(DEFAULT_URL).forward(request, response);
    }
  }
}
