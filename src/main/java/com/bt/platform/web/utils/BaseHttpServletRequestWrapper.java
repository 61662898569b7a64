package com.bt.platform.web.utils;

import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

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

    public String[] getParameterValues(String name) {
        Object value = parameterMap.get(name);
        return value != null ? new String[] {(String) value} : super.getParameterValues(name);
    }

    public Enumeration getParameterNames() {
        Set names = new TreeSet(parameterMap.keySet());
        names.addAll(super.getParameterMap().keySet());
        return Collections.enumeration(names);
    }

    public Map getParameterMap() {
        Map map = new HashMap(super.getParameterMap());
        for (Iterator it = parameterMap.entrySet().iterator(); it.hasNext();) {
            Map.Entry e = (Map.Entry) it.next();
            map.put(e.getKey(), new String[] {(String) e.getValue()});
        }
        return Collections.unmodifiableMap(map);
    }
}
