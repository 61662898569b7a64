package com.bt.platform.web.utils;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;

/**
 * A request whose parameters are overlaid by those in parameterMap (name to String value).
 */
public class BaseHttpServletRequestWrapper extends HttpServletRequestWrapper {

    protected Map parameterMap = new HashMap();

    public BaseHttpServletRequestWrapper(HttpServletRequest request) {
        super(request);
    }

    public String getParameter(String name) {
        Object value = parameterMap.get(name);
        return value != null ? (String) value : super.getParameter(name);
    }
}
