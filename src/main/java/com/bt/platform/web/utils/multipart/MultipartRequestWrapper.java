/*
 * Splits a multipart request when the wrapper is constructed, using Commons FileUpload with a
 * disk-backed item factory. Plain form fields go into the inherited parameterMap as strings, and
 * uploaded file parts are kept in order for getFileItems.
 */
package com.bt.platform.web.utils.multipart;

import com.bt.platform.web.utils.BaseHttpServletRequestWrapper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.FileItemFactory;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;
import org.apache.commons.fileupload.servlet.ServletFileUpload;

public class MultipartRequestWrapper extends BaseHttpServletRequestWrapper { 
	
	private List fileItems = new ArrayList( 4 );
	
	public MultipartRequestWrapper( HttpServletRequest request ) {
		super( request );
		// Parsing here reads the wrapped request's body, so the fields and files are ready before
		// any getter is called.
		parseRequest();
	}
	
	private void parseRequest() {
		ServletFileUpload fileUpload = new ServletFileUpload();
		FileItemFactory factory = new DiskFileItemFactory();
		fileUpload.setFileItemFactory( factory );
		try {
			List items = fileUpload.parseRequest( ( HttpServletRequest )getRequest() );
			Iterator iter = items.iterator();
			while ( iter.hasNext() ) {
				FileItem fileItem = ( FileItem )iter.next();
				if ( fileItem.isFormField() ) {
					parameterMap.put( fileItem.getFieldName(), fileItem.getString() );
				} else {
					fileItems.add( fileItem );
				}
			}
		} catch (Exception e) {
			// Every parse failure becomes this unchecked exception without its cause, and the
			// wrapper is never constructed.
			throw new RuntimeException( "Invalid multi-part request" );
		}
	}
	
	public List getFileItems() {
		return fileItems;
	}

}
