/*
 * Servlet filter that tests each request with commons-fileupload's multipart check. A multipart
 * request goes down the chain wrapped in a MultipartRequestWrapper, and any other request goes
 * down unchanged. The filter keeps no state.
 */
package com.bt.platform.web.utils.multipart;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;

import org.apache.commons.fileupload.servlet.ServletFileUpload;

/**
 * Hands multipart requests on wrapped in a MultipartRequestWrapper; others pass unchanged.
 */
public class MultipartFilter implements Filter {

    public void init(FilterConfig config) {
    }

    public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain)
            throws IOException, ServletException {
        // Assumes an HTTP container; a plain ServletRequest would throw ClassCastException here.
        HttpServletRequest req = (HttpServletRequest) request;
        if (ServletFileUpload.isMultipartContent(req)) {
            req = new MultipartRequestWrapper(req);
        }
        // The chain always continues, with either the wrapper or the original request.
        chain.doFilter(req, response);
    }

    public void destroy() {
    }
}
