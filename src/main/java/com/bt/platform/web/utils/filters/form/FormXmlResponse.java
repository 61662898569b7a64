package com.bt.platform.web.utils.filters.form;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpServletResponseWrapper;

public class FormXmlResponse extends HttpServletResponseWrapper { 
	
	private PrintWriter writer;
	private FormResponseStream stream;
	private HttpServletRequest req;

	protected FormXmlResponse(HttpServletResponse res, HttpServletRequest req) { 
		super(res);
		this.req = req;
	}
	
	/** 
	 * Return a (@link Writer) for sending character content.
	 * The content is collected in an in-memory buffer instead of
	 * being sent to the client.
	 * @throws IOException if an input or output error has occurred
	 * @return the Writer. 
	 */
	public PrintWriter getWriter() throws IOException { 
		if ( writer == null ) { 
			if ( stream == null ) { 
				stream = new FormResponseStream();
			}
			writer = new PrintWriter( new OutputStreamWriter( stream, getCharacterEncoding() ) );
		}
		return writer;
	}
	
	/**
	 * Return the content of the response as String, decoded with the response's character
	 * encoding; empty when nothing was written.
	 */
	public String getResponseContent() throws IOException {
		if ( writer != null ) {
			writer.flush();
		}
		return stream == null ? "" : stream.xmlBuf.toString( getCharacterEncoding() );
	}
	
	public javax.servlet.ServletOutputStream getOutputStream()
	   throws IOException {
		if ( stream == null ) { 
			stream = new FormResponseStream();
		} 
		return stream;
	}
	
	/**
	 * Flush the buffer
	 */
	public void flushBuffer() {
		if ( stream != null ) {
			stream.flush();
		}
	}
	

	/**
	 * Clear the buffer
	 */
	public void resetBuffer() { 
		if ( stream != null ) { 
			stream.xmlBuf.reset();
		}
	}
	
	
	/**
	 * Clear any data from the buffer
	 */
	public void reset() { 
		resetBuffer();
	}

	class FormResponseStream extends ServletOutputStream {
		
		private ByteArrayOutputStream xmlBuf;
		
		FormResponseStream() { 
			xmlBuf = new ByteArrayOutputStream(1024);
		}
		
		public void write(int b) throws IOException {
			xmlBuf.write(b);
		}

		public void flush() {}
		
	}
	

}
