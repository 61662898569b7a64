/*
 * Wraps an HTTP request so that its character body is the given XML string instead of the client's
 * body. getReader serves that string, and getInputStream refuses binary reads.
 */
package com.bt.platform.web.utils.filters.form;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;

import javax.servlet.ServletInputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;

public class FormXmlRequest extends HttpServletRequestWrapper {
	
	private FormReader reader;
	
	protected FormXmlRequest(HttpServletRequest req, String xml) { 
		super(req);
		StringReader strReader = new StringReader(xml);
		// The reader is built once, so every getReader call returns the same reader and shares its
		// read position.
		reader = new FormReader(strReader);
	}
	
	public BufferedReader getReader() throws IOException {
		return reader;
	}
	
	public ServletInputStream getInputStream() throws IOException {
		throw new IllegalStateException("binary stream is not valid for FormXmlRequest, use character stream instead");
	}
	
	class FormReader extends BufferedReader{ 
		FormReader( Reader reader ) {
			super( reader );
		}
	}
}
