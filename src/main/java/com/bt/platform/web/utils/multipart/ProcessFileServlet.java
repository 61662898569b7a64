/*
 * Handles a POST that has already been wrapped as a MultipartRequestWrapper; any other request
 * type fails the cast. It prints the first line of the first uploaded file to standard output.
 */
package com.bt.platform.web.utils.multipart;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.List;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.fileupload.FileItem;

public class ProcessFileServlet extends HttpServlet {
	
	protected void doPost( HttpServletRequest req, HttpServletResponse res ) throws ServletException, IOException {
		MultipartRequestWrapper wrapper = ( MultipartRequestWrapper )req;
		List items = wrapper.getFileItems();
		// A post with no file part leaves the list empty, so get(0) throws
		// IndexOutOfBoundsException.
		FileItem item = ( FileItem )items.get( 0 );
		// With no charset given, InputStreamReader decodes the file with the platform default.
		BufferedReader br = new BufferedReader( new InputStreamReader( item.getInputStream() ) );
		try {
			System.out.println( br.readLine() );
		} finally {
			br.close();
		}
	}

}
